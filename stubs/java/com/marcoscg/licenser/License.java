// Stand-in for License of the licences dialog library com.marcoscg:licenser, which no registry
// here serves: the licences that LicenserDialog names.
package com.marcoscg.licenser;

public enum License {
    APACHE2("Apache License 2.0"),
    MIT("MIT License");

    private final String title;

    License(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

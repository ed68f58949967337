// Stand-in for Library of the licences dialog library com.marcoscg:licenser, which no registry
// here serves: one library that LicenserDialog lists.
package com.marcoscg.licenser;

public class Library {
    final String name;
    final String url;
    final License license;

    public Library(String name, String url, License license) {
        this.name = name;
        this.url = url;
        this.license = license;
    }
}

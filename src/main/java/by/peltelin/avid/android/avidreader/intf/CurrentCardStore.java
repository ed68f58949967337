package by.peltelin.avid.android.avidreader.intf;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import by.peltelin.avid.android.avidreader.db.Card;

/**
 * The current card. A Java interface, so Kotlin callers can read it as {@code currentCard} as well
 * as through {@code getCurrentCard()}.
 */
public interface CurrentCardStore {
    @Nullable
    Card getCurrentCard();

    void setCurrentCard(@NonNull Card card);

    void clearCurrentCard();
}

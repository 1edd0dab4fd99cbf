package com.cysalia.musicfree.providers;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries that the search screen offers as suggestions.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "com.cysalia.musicfree.providers.SearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES | DATABASE_MODE_2LINES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}

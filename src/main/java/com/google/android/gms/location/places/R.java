package com.google.android.gms.location.places;

public final class R {

    public static final class color {
        public static final int place_autocomplete_prediction_primary_text = 0x7f050080;
        public static final int place_autocomplete_prediction_primary_text_highlight = 0x7f050081;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f050082;
        public static final int place_autocomplete_search_hint = 0x7f050083;
        public static final int place_autocomplete_search_text = 0x7f050084;
        public static final int place_autocomplete_separator = 0x7f050085;

        private color() {
        }
    }

    public static final class dimen {
        public static final int place_autocomplete_button_padding = 0x7f0602e9;
        public static final int place_autocomplete_powered_by_google_height = 0x7f0602ea;
        public static final int place_autocomplete_powered_by_google_start = 0x7f0602eb;
        public static final int place_autocomplete_prediction_height = 0x7f0602ec;
        public static final int place_autocomplete_prediction_horizontal_margin = 0x7f0602ed;
        public static final int place_autocomplete_prediction_primary_text = 0x7f0602ee;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f0602ef;
        public static final int place_autocomplete_progress_horizontal_margin = 0x7f0602f0;
        public static final int place_autocomplete_progress_size = 0x7f0602f1;
        public static final int place_autocomplete_separator_start = 0x7f0602f2;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int places_ic_clear = 0x7f0700ae;
        public static final int places_ic_search = 0x7f0700af;
        public static final int powered_by_google_dark = 0x7f0700b3;
        public static final int powered_by_google_light = 0x7f0700b4;

        private drawable() {
        }
    }

    public static final class id {
        public static final int place_autocomplete_clear_button = 0x7f080111;
        public static final int place_autocomplete_powered_by_google = 0x7f080112;
        public static final int place_autocomplete_prediction_primary_text = 0x7f080113;
        public static final int place_autocomplete_prediction_secondary_text = 0x7f080114;
        public static final int place_autocomplete_progress = 0x7f080115;
        public static final int place_autocomplete_search_button = 0x7f080116;
        public static final int place_autocomplete_search_input = 0x7f080117;
        public static final int place_autocomplete_separator = 0x7f080118;

        private id() {
        }
    }

    public static final class layout {
        public static final int place_autocomplete_fragment = 0x7f0a0065;
        public static final int place_autocomplete_item_powered_by_google = 0x7f0a0066;
        public static final int place_autocomplete_item_prediction = 0x7f0a0067;
        public static final int place_autocomplete_progress = 0x7f0a0068;

        private layout() {
        }
    }

    public static final class string {
        public static final int place_autocomplete_clear_button = 0x7f0d00a6;
        public static final int place_autocomplete_search_hint = 0x7f0d00a7;

        private string() {
        }
    }

    private R() {
    }
}

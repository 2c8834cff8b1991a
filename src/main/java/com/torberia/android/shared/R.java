package com.torberia.android.shared;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        /** Fluid units names array
         */
        public static final int fluid_units=0x7f060001;
        /** Weight units names array
         */
        public static final int weight_units=0x7f060003;
    }
    public static final class attr {
        public static final int font=0x7f010011;
    }
    public static final class color {
        public static final int bac_dark_blue=0x7f070000;
        public static final int bac_light_blue=0x7f070001;
        public static final int bac_red=0x7f070002;
        public static final int bg_add_drink=0x7f070003;
        /** Some "blue" button background end color
         */
        public static final int bg_blue_end=0x7f070004;
        /** Some "blue" button background start color
         */
        public static final int bg_blue_start=0x7f070005;
        /** Log drinks - calories side 
         */
        public static final int bg_calories=0x7f070006;
        /** Detailed history item's background color
         */
        public static final int bg_item_detailed_history=0x7f070007;
        public static final int main_blue=0x7f070012;
        public static final int main_green=0x7f070013;
        /** Main app main and secondary colors, for various uses
         */
        public static final int main_red=0x7f070014;
        /** Bac graph color when bac is over the set limit
         */
        public static final int over_limit_graph=0x7f070015;
        public static final int secondary_blue=0x7f070016;
        public static final int text_btn=0x7f070026;
    }
    public static final class dimen {
        /** Activity sides padding constant.
         */
        public static final int activity_horizontal_margin=0x7f090000;
        /** Activity top & bottom padding constant.
         */
        public static final int activity_vertical_margin=0x7f090001;
        /**  Edittext minimum height 
         */
        public static final int et_min_height=0x7f090002;
        /** Some margins and paddings constants
         */
        public static final int margin_1=0x7f090003;
        public static final int margin_10=0x7f090004;
        public static final int margin_11=0x7f090005;
        public static final int margin_2=0x7f090006;
        public static final int margin_3=0x7f090007;
        public static final int margin_4=0x7f090008;
        public static final int margin_5=0x7f090009;
        public static final int margin_6=0x7f09000a;
        public static final int margin_7=0x7f09000b;
        public static final int margin_8=0x7f09000c;
        public static final int margin_9=0x7f09000d;
        public static final int padding_1=0x7f09000e;
        public static final int padding_10=0x7f09000f;
        public static final int padding_11=0x7f090010;
        public static final int padding_2=0x7f090011;
        public static final int padding_3=0x7f090012;
        public static final int padding_4=0x7f090013;
        public static final int padding_5=0x7f090014;
        public static final int padding_6=0x7f090015;
        public static final int padding_7=0x7f090016;
        public static final int padding_8=0x7f090017;
        public static final int padding_9=0x7f090018;
        /** Some text sizes constants
         */
        public static final int text_size_1=0x7f090019;
        public static final int text_size_10=0x7f09001a;
        public static final int text_size_11=0x7f09001b;
        public static final int text_size_12=0x7f09001c;
        public static final int text_size_13=0x7f09001d;
        public static final int text_size_14=0x7f09001e;
        public static final int text_size_15=0x7f09001f;
        public static final int text_size_16=0x7f090020;
        public static final int text_size_17=0x7f090021;
        public static final int text_size_2=0x7f090022;
        public static final int text_size_3=0x7f090023;
        public static final int text_size_4=0x7f090024;
        public static final int text_size_5=0x7f090025;
        public static final int text_size_6=0x7f090026;
        public static final int text_size_7=0x7f090027;
        public static final int text_size_8=0x7f090028;
        public static final int text_size_9=0x7f090029;
    }
    public static final class drawable {
        /** Actionbar blue linear bg
         */
        public static final int bg_blue_linear=0x7f020000;
        /** Base blue button background
         */
        public static final int bg_btn_blue=0x7f020001;
        public static final int bg_btn_light_blue=0x7f020002;
        /** Base red button background
         */
        public static final int bg_btn_red=0x7f020003;
        /** Log drinks - calories side bg
         */
        public static final int bg_calories=0x7f020004;
        /** Base edittext background
         */
        public static final int bg_edit_text=0x7f020005;
        /** Log drinks - beverage type image background
         */
        public static final int bg_item_log_beverage_image=0x7f020006;
        public static final int bg_login=0x7f020007;
        /** Base spinner background
         */
        public static final int bg_spinner=0x7f020008;
        public static final int bg_tab=0x7f020009;
        public static final int bg_tab_selected=0x7f02000a;
        public static final int bg_tabs=0x7f02000b;
        public static final int bg_white_transperant_radial=0x7f02000c;
        public static final int bg_white_transperant_radial_land=0x7f02000d;
        public static final int bg_white_transperant_radial_new=0x7f02000e;
        public static final int ic_actionbar_settings=0x7f020029;
        public static final int ic_actionbar_share=0x7f02002a;
        public static final int ic_actionbar_up=0x7f02002b;
        public static final int ic_add_drink_close=0x7f02002c;
        public static final int ic_beverage_beer=0x7f02002d;
        public static final int ic_beverage_beer_small=0x7f02002e;
        public static final int ic_beverage_coctail=0x7f02002f;
        public static final int ic_beverage_coctail_small=0x7f020030;
        public static final int ic_beverage_light_beer=0x7f020031;
        public static final int ic_beverage_light_beer_small=0x7f020032;
        public static final int ic_beverage_shot=0x7f020033;
        public static final int ic_beverage_shot_small=0x7f020034;
        public static final int ic_beverage_wine=0x7f020035;
        public static final int ic_beverage_wine_small=0x7f020036;
        public static final int ic_checkbox=0x7f020037;
        public static final int ic_checkbox_checked=0x7f020038;
        public static final int ic_checkbox_default=0x7f020039;
        public static final int ic_detailed_history_go=0x7f02003a;
        public static final int ic_dot=0x7f02003b;
        public static final int ic_dot_default=0x7f02003c;
        public static final int ic_dot_selected=0x7f02003d;
        public static final int ic_edit_beverage=0x7f02003e;
        public static final int ic_edit_beverage_default=0x7f02003f;
        public static final int ic_edit_beverage_pressed=0x7f020040;
        public static final int ic_launch=0x7f020041;
        public static final int ic_launcher=0x7f020042;
        public static final int ic_login_bevs=0x7f020043;
        public static final int ic_login_logo=0x7f020044;
        public static final int ic_logo=0x7f020045;
        public static final int ic_notif_add=0x7f020046;
    }
    public static final class id {
        /** Campton bold demo.
         */
        public static final int campton_bold_demo=0x7f080006;
        /** Idealist sans otf demo.
         */
        public static final int idealist_sans_otf=0x7f080005;
    }
    public static final class string {
        /** Beer name
         */
        public static final int beverage_beer=0x7f0b0005;
        /** Cocktail name
         */
        public static final int beverage_cocktail=0x7f0b0006;
        /** Light beer name
         */
        public static final int beverage_light_beer=0x7f0b0007;
        /** Shot name
         */
        public static final int beverage_shot=0x7f0b0008;
        /** Wine name
         */
        public static final int beverage_wine=0x7f0b0009;
        /** General app name.
         */
        public static final int app_name=0x7f0b0001;
        /** Ml fluid unit name
         */
        public static final int fluid_unit_ml=0x7f0b0032;
        /** Ounce fluid unit name
         */
        public static final int fluid_unit_ounces=0x7f0b0033;
        /** Female unit name
         */
        public static final int sex_unit_female=0x7f0b004d;
        /** Male unit name
         */
        public static final int sex_unit_male=0x7f0b004e;
        /** Imperial System unit name
         */
        public static final int units_imperial=0x7f0b0064;
        /** International System unit name
         */
        public static final int units_international=0x7f0b0065;
        /** Kilogram Weight unit name
         */
        public static final int weight_unit_kg=0x7f0b0068;
        /** Pound Weight unit name
         */
        public static final int weight_unit_lbs=0x7f0b0069;
    }
    public static final class style {
        /** Base application theme.
         */
        public static final int AppBaseTheme=0x7f0c0000;
        /** Application theme.
         */
        public static final int AppTheme=0x7f0c0001;
    }
    public static final class styleable {
        /** Attributes that can be used with a Text.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Text_font com.torberia.android.shared.R.attr.font}</code></td><td>Custom font name</td></tr>
           </table>
           @see #Text_font
         */
        public static final int[] Text = {
            0x7f010011
        };
        /** Custom font name
         	@attr name com.torberia.android.shared.R.attr#font
         */
        public static final int Text_font = 0;
    };
}

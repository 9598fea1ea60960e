package com.dalbelio.doodleeverything;

public final class R {
    private R() {}

    public static final class anim {
        public static int big_arrow_anim = 2130771982;
        public static int big_arrow_anim_pixel = 2130771983;
        public static int fade_in = 2130772000;
        public static int fade_out = 2130772001;
        public static int load_bar = 2130772007;
        public static int loading_anim = 2130772008;
        public static int sand_glass_anim = 2130772024;
        public static int small_arrow_anim = 2130772025;
        public static int small_arrow_anim_pixel = 2130772026;

        private anim() {}
    }

    public static final class bool {
        public static int supportJoypad = 2131034129;

        private bool() {}
    }

    public static final class dimen {
        public static int banner_bkg_height = 2131165274;
        public static int banner_bkg_height2 = 2131165275;
        public static int banner_height = 2131165276;
        public static int mrec_bkg_height = 2131166076;
        public static int mrec_height = 2131166077;

        private dimen() {}
    }

    public static final class drawable {
        public static int adsbanner_close_btn = 2131230852;
        public static int arrow_btn = 2131230903;
        public static int background_sky = 2131230906;
        public static int background_stars = 2131230907;
        public static int banner_bkg = 2131230908;
        public static int banner_bkg2 = 2131230909;
        public static int big_arrow = 2131230910;
        public static int big_arrow_pixel = 2131230911;
        public static int black = 2131230912;
        public static int close_btn = 2131230928;
        public static int custom_seekbar = 2131230949;
        public static int custom_thumb = 2131230950;
        public static int doodlegod = 2131230969;
        public static int god = 2131231052;
        public static int ic_notification = 2131231100;
        public static int icon = 2131231106;
        public static int jb_logo = 2131231117;
        public static int load_anim = 2131231118;
        public static int loadstar = 2131231119;
        public static int mrec_bkg2 = 2131231393;
        public static int mrec_close_btn = 2131231394;
        public static int progress_bar_background = 2131231451;
        public static int round_the_clock = 2131231452;
        public static int round_the_clock_pixel = 2131231453;
        public static int sandglass = 2131231454;
        public static int sandglass_pixel = 2131231455;
        public static int small_arrow = 2131231481;
        public static int small_arrow_pixel = 2131231482;

        private drawable() {}
    }

    public static final class id {
        public static int LinearLayout01 = 2131361798;
        public static int RelativeLayout01 = 2131361803;
        public static int SelectADS = 2131361811;
        public static int ad_view_container = 2131361873;
        public static int bannerBkg = 2131361914;
        public static int bannerBkg2 = 2131361915;
        public static int bannerBkgImg = 2131361916;
        public static int bannerBkgImg2 = 2131361917;
        public static int banner_placeholderTest = 2131361922;
        public static int banner_placeholder_new = 2131361923;
        public static int banner_placeholder_old = 2131361924;
        public static int bkg_splash = 2131361931;
        public static int btn_yes = 2131361949;
        public static int closeBannerBtn = 2131361970;
        public static int closeBannerBtn2 = 2131361971;
        public static int closeBannerImg = 2131361972;
        public static int closeBannerImg2 = 2131361973;
        public static int closeMrecBtn = 2131361974;
        public static int closeMrecBtn2 = 2131361975;
        public static int closeMrecImg = 2131361976;
        public static int closeMrecImg2 = 2131361977;
        public static int getPoint = 2131362131;
        public static int god = 2131362134;
        public static int hideBanner = 2131362141;
        public static int imageJBLogo = 2131362197;
        public static int imageView = 2131362198;
        public static int dalbelio = 2131362232;
        public static int logo = 2131362250;
        public static int messagetext = 2131362470;
        public static int mrecBkg = 2131362481;
        public static int mrecBkg2 = 2131362482;
        public static int mrecBkgImg = 2131362483;
        public static int mrecBkgImg2 = 2131362484;
        public static int mrec_placeholder_new = 2131362488;
        public static int mrec_placeholder_old = 2131362489;
        public static int rewardList_test = 2131362591;
        public static int rootView = 2131362599;
        public static int seekBar = 2131362623;
        public static int showDebug = 2131362629;
        public static int showInterstitial = 2131362631;
        public static int showOffer = 2131362632;
        public static int showVideo = 2131362634;
        public static int spendPoint = 2131362664;
        public static int splash = 2131362666;
        public static int splashRootView = 2131362667;
        public static int splash_logo = 2131362668;
        public static int text_jb = 2131362722;
        public static int txt_dia = 2131362757;
        public static int videoView = 2131362767;
        public static int visibleBanner = 2131362778;

        private id() {}
    }

    public static final class integer {
        public static int orientationFromActivity = 2131427413;

        private integer() {}
    }

    public static final class layout {
        public static int activity_video_player = 2131558429;
        public static int main = 2131558492;
        public static int splash_activity = 2131558651;
        public static int tap = 2131558653;
        public static int test_ads = 2131558654;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131886120;
        public static int facebook_app_id = 2131886272;
        public static int game_service_app_id = 2131886280;
        public static int namePackage = 2131886537;
        public static int short_game_id = 2131886588;
        public static int twitter_callback_oauth = 2131886738;

        private string() {}
    }

    public static final class style {
        public static int AppFullScreenTheme = 2131951628;
        public static int Button_left = 2131951906;
        public static int Button_right = 2131951907;

        private style() {}
    }
}

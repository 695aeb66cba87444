package com.garralia.hangagubbe;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int gallow1=0x7f020000;
        public static final int gallow2=0x7f020001;
        public static final int gallow3=0x7f020002;
        public static final int gallow4=0x7f020003;
        public static final int gallow5=0x7f020004;
        public static final int gallow6=0x7f020005;
        public static final int gallow7=0x7f020006;
        public static final int gallow8=0x7f020007;
        public static final int gallow9=0x7f020008;
        public static final int icon=0x7f020009;
    }
    public static final class id {
        public static final int button_a=0x7f070013;
        public static final int button_b=0x7f070021;
        public static final int button_c=0x7f07001f;
        public static final int button_d=0x7f070015;
        public static final int button_e=0x7f07000b;
        public static final int button_f=0x7f070016;
        public static final int button_g=0x7f070017;
        public static final int button_h=0x7f070018;
        public static final int button_i=0x7f070010;
        public static final int button_j=0x7f070019;
        public static final int button_k=0x7f07001a;
        public static final int button_l=0x7f07001b;
        public static final int button_m=0x7f070023;
        public static final int button_n=0x7f070022;
        public static final int button_o=0x7f070011;
        public static final int button_p=0x7f070012;
        public static final int button_q=0x7f070009;
        public static final int button_r=0x7f07000c;
        public static final int button_s=0x7f070014;
        public static final int button_t=0x7f07000d;
        public static final int button_u=0x7f07000f;
        public static final int button_v=0x7f070020;
        public static final int button_w=0x7f07000a;
        public static final int button_x=0x7f07001e;
        public static final int button_y=0x7f07000e;
        public static final int button_z=0x7f07001d;
        public static final int button_ä=0x7f070025;
        public static final int button_å=0x7f07001c;
        public static final int button_ö=0x7f070024;
        public static final int highScoreTxt=0x7f070005;
        public static final int highscoreDialog_ListView=0x7f070001;
        public static final int highscoreDialog_progressBar=0x7f070000;
        public static final int highscoreListItem_Position=0x7f070002;
        public static final int highscoreListItem_Score=0x7f070003;
        public static final int imageView=0x7f070007;
        public static final int menu_highscore=0x7f070027;
        public static final int menu_resetScore=0x7f070026;
        public static final int menu_settings=0x7f070029;
        public static final int menu_updateWords=0x7f070028;
        public static final int pointsTxt=0x7f070004;
        public static final int triesTxt=0x7f070006;
        public static final int word=0x7f070008;
    }
    public static final class layout {
        public static final int highscoredialog=0x7f030000;
        public static final int highscoreitem=0x7f030001;
        public static final int main=0x7f030002;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int btn_letter_a=0x7f050021;
        public static final int btn_letter_aa=0x7f05002a;
        public static final int btn_letter_aaa=0x7f050033;
        public static final int btn_letter_b=0x7f05002f;
        public static final int btn_letter_c=0x7f05002d;
        public static final int btn_letter_d=0x7f050023;
        public static final int btn_letter_e=0x7f050019;
        public static final int btn_letter_f=0x7f050024;
        public static final int btn_letter_g=0x7f050025;
        public static final int btn_letter_h=0x7f050026;
        public static final int btn_letter_i=0x7f05001e;
        public static final int btn_letter_j=0x7f050027;
        public static final int btn_letter_k=0x7f050028;
        public static final int btn_letter_l=0x7f050029;
        public static final int btn_letter_m=0x7f050031;
        public static final int btn_letter_n=0x7f050030;
        public static final int btn_letter_o=0x7f05001f;
        public static final int btn_letter_oo=0x7f050032;
        public static final int btn_letter_p=0x7f050020;
        public static final int btn_letter_q=0x7f050017;
        public static final int btn_letter_r=0x7f05001a;
        public static final int btn_letter_s=0x7f050022;
        public static final int btn_letter_t=0x7f05001b;
        public static final int btn_letter_u=0x7f05001d;
        public static final int btn_letter_v=0x7f05002e;
        public static final int btn_letter_w=0x7f050018;
        public static final int btn_letter_x=0x7f05002c;
        public static final int btn_letter_y=0x7f05001c;
        public static final int btn_letter_z=0x7f05002b;
        public static final int contentDescription=0x7f050016;
        public static final int dialog_gamefinished=0x7f050011;
        public static final int dialog_google=0x7f05000d;
        public static final int dialog_highScore_position=0x7f050001;
        public static final int dialog_highScore_score=0x7f050002;
        public static final int dialog_highScore_user=0x7f050003;
        public static final int dialog_highscore_yourPosition=0x7f050004;
        public static final int dialog_lose=0x7f050010;
        public static final int dialog_ok=0x7f05000c;
        public static final int dialog_report=0x7f05000e;
        public static final int dialog_win=0x7f05000f;
        public static final int main_lbl_highscore=0x7f050006;
        public static final int main_lbl_points=0x7f050005;
        public static final int main_lbl_tries=0x7f050007;
        public static final int main_msg_gettingHighScores=0x7f050009;
        public static final int main_msg_listloadAborted=0x7f05000a;
        public static final int main_msg_loadingList=0x7f05000b;
        public static final int main_msg_wordReported=0x7f050008;
        public static final int menu_highscore=0x7f050013;
        public static final int menu_new=0x7f050012;
        public static final int menu_settings=0x7f050014;
        public static final int menu_update=0x7f050015;
    }
    public static final class xml {
        public static final int settings=0x7f040000;
    }
}

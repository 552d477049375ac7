package com.Go.USSDMotoFixer;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int moto_icon=0x7f020000;
    }
    public static final class id {
        public static final int about_text=0x7f050000;
        public static final int back_to_home_screen=0x7f05000d;
        public static final int button_clear=0x7f050006;
        public static final int button_ok=0x7f050001;
        public static final int dont_standart_dialogs_checkBox=0x7f05000e;
        public static final int emul_notifi_checkBox=0x7f05000c;
        public static final int emul_ussd_replies_checkBox=0x7f05000b;
        public static final int history_checkBox=0x7f05000f;
        public static final int history_text=0x7f050005;
        public static final int left_text=0x7f050003;
        public static final int num_text=0x7f050008;
        public static final int response_text=0x7f05000a;
        public static final int result_text=0x7f050007;
        public static final int right_text=0x7f050004;
        public static final int screen=0x7f050002;
        public static final int send_button=0x7f050009;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int custom_title=0x7f030001;
        public static final int history=0x7f030002;
        public static final int main=0x7f030003;
        public static final int response_window=0x7f030004;
        public static final int settings=0x7f030005;
    }
    public static final class string {
        public static final int about=0x7f040006;
        public static final int about_sum=0x7f040007;
        public static final int app_name=0x7f040000;
        public static final int back_to_home=0x7f040012;
        public static final int clear=0x7f040010;
        public static final int demo=0x7f040003;
        public static final int dont_standart_dialogs=0x7f040011;
        public static final int emul_notification=0x7f04000a;
        public static final int emul_ussd_replies=0x7f04000b;
        public static final int enter_number=0x7f04000d;
        public static final int error_ussd_msg=0x7f040002;
        public static final int exit=0x7f040009;
        public static final int history=0x7f04000e;
        public static final int history_empty=0x7f04000f;
        public static final int num_incorrect=0x7f040005;
        public static final int please_wait=0x7f040004;
        public static final int preserve_history=0x7f04000c;
        public static final int send=0x7f040001;
        public static final int settings=0x7f040008;
    }
}

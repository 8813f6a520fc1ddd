package com.android.mrlee.google.customize;

/**
 * Colors are hex strings in two forms, six-digit #RRGGBB and eight-digit #AARRGGBB, so a parser
 * must accept both.
 */
public class Colors {

    public static String getTitleTextColor() {
        return "#ffffffff"; // 标题文字颜色
    }

    public static String getSubtitleTextColor() {
        return "#ffebebeb"; // 副标题文字颜色
    }

    public static String getMessageTextColor() {
        return "#666666"; // 消息文字颜色
    }

    public static String getButtonTextColor() {
        return "#ffffffff"; // 按钮文字颜色
    }



    /**
     * No alpha digits, so this is fully opaque.
     */
    public static String getSwitchTextColor() {
        return "#000000";
    }

    public static String getDialogBgTopColor() {
        return "#f1f1f1"; // 对话框顶部背景颜色
    }

    public static String getDialogBgBottomColor() {
        return "#f1f1f1"; // 对话框底部背景颜色
    }

    /**
     * Alpha 0x16 is 22 of 255, so this is black at about 9% opacity.
     */
    public static String getTitleBoxBgColor() {
        return "#16000000"; // 标题框背景颜色
    }

    public static String getTitleBgLeftColor() {
        // Left and right colors are equal, so the title gradient renders as a solid color.
        return "#3949ab"; // 标题背景渐变左侧颜色
    }

    public static String getTitleBgRightColor() {
        return "#3949ab"; // 标题背景渐变右侧颜色
    }

    /**
     * Alpha 0x15 is 21 of 255, so this is black at about 8% opacity.
     */
    public static String getMessageBgTopColor() {
        return "#15000000"; // 消息框顶部背景颜色
    }

    public static String getMessageBgBottomColor() {
        return "#15000000"; // 消息框底部背景颜色
    }

    public static String getButtonBgTopColor() {
        return "#eb4034"; // 默认按钮顶部背景颜色
    }

    public static String getButtonBgBottomColor() {
        return "#eb6e65"; // 默认按钮底部背景颜色
    }


    public static String getSwitchBgColor() {
        return "#15000000";
    }

    public static String getSeparatorColor() {
        return "#DDDDDD"; // 分隔线颜色
    }

    public static String getStrokeColor() {
        return "#DDDDDD"; // 描边颜色
    }

    public static String getIconStrokeColor() {
        return "#DDDDDD"; // 图标描边颜色
    }

    public static String getSwitchTrackColor() {
        return "#ffcccccc"; // 滑动开关轨道颜色
    }

    public static String getSwitchThumbColor() {
        return "#ffeeeeee"; // 滑动开关滑块颜色
    }

    public static String getSwitchCheckedTrackColor() {
        return "#ff2196f3"; // 滑动开关选中状态轨道颜色
    }

    public static String getSwitchCheckedThumbColor() {
        return "#ffffffff"; // 滑动开关选中状态滑块颜色
    }
}

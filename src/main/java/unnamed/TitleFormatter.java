package unnamed;

/** Goods titles led by their platform's name. */
public class TitleFormatter {

    /** E.g. "【天猫】name"; both styles (1 the goods list, 2 the share poster) show the same text. */
    public static CharSequence format(String name, int itemSource, boolean isTMall, int style) {
        String platform;
        switch (itemSource) {
            case 1:
                platform = isTMall ? "天猫" : "淘宝";
                break;
            case 2:
                platform = "京东";
                break;
            case 3:
                platform = "拼多多";
                break;
            case 9:
                platform = "抖音";
                break;
            case 11:
                platform = "快手";
                break;
            default:
                return name;
        }
        return "【" + platform + "】" + name;
    }
}

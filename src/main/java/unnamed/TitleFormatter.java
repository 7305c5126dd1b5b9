package unnamed;

/** Goods titles with their shop's label. */
public class TitleFormatter {
    private static final String[] SOURCES = {"", "淘宝", "京东", "拼多多"};

    /** The name after the label of its shop ("天猫" for Tmall goods); style 1 is the goods grid's. */
    public static CharSequence format(String name, int itemSource, boolean isTMall, int style) {
        String label = isTMall ? "天猫" : itemSource > 0 && itemSource < SOURCES.length ? SOURCES[itemSource] : "";
        return label.isEmpty() ? name : "【" + label + "】" + name;
    }
}

package app.emoji;

/**
 * Emoji category icon identifiers.
 * Each constant maps to the name of a drawable resource.
 */
public enum EmojiCategoryIcon {
    /**
     * Constant names must match category icon_name values exactly, because the picker looks them
     * up with valueOf.
     */
    EmojiIcon("ic_emoji"),
    PlantIcon("ic_plant"),
    CoffeeIcon("ic_coffee"),
    BasketballIcon("ic_basketball"),
    CarIcon("ic_car"),
    BulbIcon("ic_bulb"),
    LikeIcon("ic_like"),
    FlagIcon("ic_flag");

    private final String iconName;

    EmojiCategoryIcon(String iconName) {
        this.iconName = iconName;
    }

    public String getIconName() {
        return iconName;
    }
}

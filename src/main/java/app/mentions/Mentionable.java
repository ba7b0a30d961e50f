package app.mentions;

/**
 * Contract for mentionable items: a uid plus the text shown for them.
 */
public interface Mentionable {

    public String getUid();

    public CharSequence getDisplayText();
}

/*
 * Named event with no extra fields, whose type is "page".
 */
package app.analytics;

public class PageEvent extends NamedEvent {
    @Override
    public String getType() {
        return "page";
    }
}

/*
 * Adds a name to the property-bearing ingestion log: write emits it as a "name" key after the
 * parent's fields, read restores it, and equals and hashCode fold it into the parent's results.
 */
package app.analytics;

import com.microsoft.appcenter.ingestion.models.LogWithProperties;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class NamedEvent extends LogWithProperties {
    private String name;

    public void write(JSONStringer stringer) throws JSONException {
        super.write(stringer);
        stringer.key("name").value(getName());
    }

    public void read(JSONObject json) throws JSONException {
        super.read(json);
        // getString throws JSONException when "name" is absent or null.
        setName(json.getString("name"));
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        // The getClass check keeps instances of different subclasses unequal; two null names count
        // as equal.
        if (o == null || getClass() != o.getClass() || !super.equals(o)) {
            return false;
        }
        NamedEvent namedEvent = (NamedEvent) o;
        String str = this.name;
        if (str != null) {
            return str.equals(namedEvent.name);
        }
        if (namedEvent.name != null) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        int result = super.hashCode() * 31;
        String str = this.name;
        return result + (str != null ? str.hashCode() : 0);
    }
}

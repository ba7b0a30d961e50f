/*
 * Analytics event of type "event" that adds a UUID and a list of typed properties to the named
 * event. write and read extend the parent's JSON form with "id" and "typedProperties". equals and
 * hashCode extend the parent's with both fields.
 */
package app.analytics;

import com.microsoft.appcenter.ingestion.models.json.JSONUtils;

import com.microsoft.appcenter.ingestion.models.properties.TypedPropertyUtils;
import com.microsoft.appcenter.ingestion.models.properties.TypedProperty;

import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class TypedEvent extends NamedEvent {
    private UUID eventId;
    private List<TypedProperty> typedProperties;

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public void write(JSONStringer stringer) throws JSONException {
        // Field order is parent fields, then "id", then "typedProperties"; read(JSONObject) reads the same
        // keys back.
        super.write(stringer);
        stringer.key("id").value(getEventId());
        JSONUtils.writeArray(stringer, "typedProperties", getTypedProperties());
    }

    @Override
    public void read(JSONObject json) throws JSONException {
        super.read(json);
        // Throws JSONException if "id" is missing, and IllegalArgumentException if it is not a
        // UUID string.
        setEventId(UUID.fromString(json.getString("id")));
        setTypedProperties(TypedPropertyUtils.read(json));
    }

    public UUID getEventId() {
        return this.eventId;
    }

    public void setEventId(UUID eventId2) {
        this.eventId = eventId2;
    }

    public List<TypedProperty> getTypedProperties() {
        return this.typedProperties;
    }

    public void setTypedProperties(List<TypedProperty> typedProperties2) {
        this.typedProperties = typedProperties2;
    }

    public boolean equals(Object o) {
        boolean z = true;
        if (this == o) {
            return true;
        }
        // Compares against TypedEvent.class exactly, so only exact TypedEvent instances can be
        // equal; the parent check then compares the name and base fields.
        if (o == null || TypedEvent.class != o.getClass() || !super.equals(o)) {
            return false;
        }
        TypedEvent that = (TypedEvent) o;
        // A null eventId or typedProperties equals only a null counterpart.
        UUID uuid = this.eventId;
        if (uuid != null) {
            if (!uuid.equals(that.eventId)) {
                return false;
            }
        } else if (that.eventId != null) {
            return false;
        }
        List<TypedProperty> list = this.typedProperties;
        if (list != null) {
            return list.equals(that.typedProperties);
        }
        if (that.typedProperties != null) {
            z = false;
        }
        return z;
    }

    public int hashCode() {
        UUID uuid = this.eventId;
        int result = 0;
        // Combines as ((parent * 31) + id) * 31 + list, with 0 for a null field; a parent hash of
        // 1 with both fields null gives 961.
        int result2 = ((super.hashCode() * 31) + (uuid != null ? uuid.hashCode() : 0)) * 31;
        List<TypedProperty> list = this.typedProperties;
        if (list != null) {
            result = list.hashCode();
        }
        return result2 + result;
    }
}

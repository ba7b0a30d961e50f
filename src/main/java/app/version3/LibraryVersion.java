package app.version3;

/**
 * A library name with its version, as registered for the user agent. Two entries are equal when
 * both name and version are.
 */
public final class LibraryVersion {
    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }

    public String getLibraryName() {
        return libraryName;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LibraryVersion)) {
            return false;
        }
        LibraryVersion other = (LibraryVersion) o;
        return libraryName.equals(other.libraryName) && version.equals(other.version);
    }

    @Override
    public int hashCode() {
        return 31 * libraryName.hashCode() + version.hashCode();
    }
}

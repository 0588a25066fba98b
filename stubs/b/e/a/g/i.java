// Stand-in for the support/feedback service's attachment: a name, a MIME type and Base64 data.
package b.e.a.g;

public class i {
    public final String name;
    public final String mimeType;
    public final String data;

    public i(String name, String mimeType, String data) {
        this.name = name;
        this.mimeType = mimeType;
        this.data = data;
    }
}

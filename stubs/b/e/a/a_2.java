// Stand-in for the support/feedback service's configuration: the site, one option and the
// attachments of the next contact form.
package b.e.a;

import b.e.a.g.i;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public final String site;
    public boolean option = true;
    private final List<i> attachments = new ArrayList<>();

    public a_2(String site) {
        this.site = site;
    }

    public void a(boolean option) {
        this.option = option;
    }

    public List<i> d() {
        return attachments;
    }

    public void a(i attachment) {
        attachments.add(attachment);
    }
}

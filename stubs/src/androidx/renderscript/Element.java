// Stand-in for androidx.renderscript's Element; only the 8-bit, 4-channel kind is offered.
package androidx.renderscript;

public class Element {
    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        // A new Element each call, where the library returns one cached per RenderScript.
        return new Element();
    }
}

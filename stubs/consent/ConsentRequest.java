// Local stand-in for the consent SDK class of this name: plain consent request parameters.
package consent;

public final class ConsentRequest {
    public final ConsentSettings settings;

    public ConsentRequest(ConsentRequestBuilder b) { settings = b.settings; }
}

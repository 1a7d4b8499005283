// Local stand-in for the consent SDK class of this name: plain consent request parameters.
package consent;

public final class ConsentRequestBuilder {
    public ConsentSettings settings;
}

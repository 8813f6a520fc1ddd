package nz.pribenia.sdk;

/**
 * Stand-in for the MEGA SDK's MegaGfxProcessor, which makes thumbnails for the native SDK. The
 * local-folder MegaApiJava makes none.
 */
public class MegaGfxProcessor {
}

/*
 * Declares a final class with an empty body, so every behavior comes unchanged from
 * StartupActivity.
 */
package md53875d85ae09cf5f0154d668b0134c614;

public final class SplashScreen extends com.solvolio.commonlogos.StartupActivity
{
}

// Stand-in for the support library's FragmentActivity (com.android.support, not on Maven Central),
// which Glide 3.7.0 names in its Glide.with overloads. The app's activities are AndroidX ones, so
// Glide never meets one of these.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}

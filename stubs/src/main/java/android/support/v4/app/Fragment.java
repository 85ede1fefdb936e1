// Stand-in for the support library's Fragment (com.android.support, not on Maven Central), which
// Glide 3.7.0 names in its Glide.with overloads. The app's fragments are AndroidX ones.
package android.support.v4.app;

public class Fragment {
}

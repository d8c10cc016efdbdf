package pellabex.android.solah.sys;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the solah screens: the activity a PaperCompat, a web fragment or a fragment
 * intent works in.
 */
public class SolahActivity extends AppCompatActivity {
}

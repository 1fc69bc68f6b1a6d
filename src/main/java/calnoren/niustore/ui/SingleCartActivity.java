package calnoren.niustore.ui;

import android.os.Bundle;

import calnoren.niustore.R;
import calnoren.niustore.base.BaseActivity;

/**
 * The cart as a screen of its own. It hosts the same CartFragment as MainActivity's cart tab;
 * the fragment shows its back button only under this activity.
 */
public class SingleCartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_cart);
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new CartFragment()).commit();
		}
	}
}

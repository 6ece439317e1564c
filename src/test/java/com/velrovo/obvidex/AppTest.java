package com.velrovo.obvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.obvidex.R;
import com.velrovo.obvidex.UI.LoginByPwdActivity;
import com.velrovo.obvidex.UI.MainPageActivity;
import com.velrovo.obvidex.app.MyObviDexApplication;
import com.velrovo.obvidex.stub.BackendStub;
import com.velrovo.obvidex.utils.Base64EncodeUtils;
import com.velrovo.obvidex.utils.NetConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Shared test plumbing: the backend stand-in, waiting on the main looper, moving between screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendStub backend;
	protected MyObviDexApplication app;

	@Before
	public void startBackend() {
		backend = BackendStub.start();
		backend.reset();
		app = (MyObviDexApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (answers from the backend arrive there). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until every request of the screen's Volley queue has been answered. */
	protected static void waitForAnswers(Object screen) {
		Object queue = ReflectionHelpers.getField(screen, "queue");
		waitFor(() -> ((Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty());
	}

	/** From now on the screen's requests fail as they do without a connection. */
	protected static void failRequests(Object screen) {
		ReflectionHelpers.setField(screen, "queue", Volley.newRequestQueue(RuntimeEnvironment.getApplication(), new HttpStack() {
			@Override
			public HttpResponse performRequest(Request<?> request, Map<String, String> headers) throws IOException {
				throw new IOException("no connection");
			}
		}));
	}

	protected static void waitForText(TextView view, String part) {
		waitFor(() -> view.getText().toString().contains(part));
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the activity that the given one started last, checking that it is the expected one. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	/** Logs the seeded user in through the app's own password login screen. */
	protected void login() {
		LoginByPwdActivity login = open(LoginByPwdActivity.class, null);
		type(login, R.id.password_login_phone_num, BackendStub.SEED_PHONE);
		type(login, R.id.password_login_password, BackendStub.SEED_PASSWORD);
		login.findViewById(R.id.pwd_to_login).performClick();
		waitFor(() -> app.isLoginStatus());
		assertEquals(MainPageActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	/** Puts slots in the logged-in seeded user's cart through the app's own request helper. */
	protected void addToCart(String goods, String industry, int week, int qty) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("json", Base64EncodeUtils.Base64Encode("{\"userid\":\"1\",\"industry_id\":\""
				+ industry + "\",\"goods_id\":\"" + goods + "\",\"region_id\":\"358\",\"qty\":\"" + qty
				+ "\",\"week\":\"" + week + "\"}"));
		new NetConnectionUtils(app).volleyPost(
				"http://shop.example/index.php?s=/home/Ajaxioscart/addcart/", fields);
		waitFor(() -> cartQty(goods, industry) == qty);
	}

	/** The seeded user's slots of this building and industry in the backend's cart, all weeks together. */
	protected static int cartQty(String goods, String industry) {
		try {
			JSONObject cart = new JSONObject(backend.state()).getJSONObject("cart");
			int qty = 0;
			for (Iterator<String> keys = cart.keys(); keys.hasNext();) {
				String key = keys.next();
				if (key.startsWith("1|" + industry + "|" + goods + "|")) {
					qty += cart.getInt(key);
				}
			}
			return qty;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The device's connectivity, as NetConnectionStateUtil reads it. */
	protected static void setNetwork(boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(manager).setActiveNetworkInfo(connected ? info : null);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Every text that the view tree shows. */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}

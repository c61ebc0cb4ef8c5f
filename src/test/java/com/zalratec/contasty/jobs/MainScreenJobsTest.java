package com.zalratec.contasty.jobs;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalratec.contasty.R;
import com.zalratec.contasty.TestHost;
import com.zalratec.contasty.ui.activity.MainActivity;
import com.zalratec.contasty.utils.CConstantVariables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;

import stubserver.AppServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	private AppServer server;

	@Before
	public void setUp() {
		server = TestHost.server();
		server.reset();
		CConstantVariables.listNewContestData = new ArrayList<>();
		CConstantVariables.listFriendsContestData = new ArrayList<>();
	}

	@Test
	public void explore() throws Exception {
		createContests("300", "Other Person", 12);
		TestHost.signIn("200", "Me Myself", "300:Other Person");
		TestHost.runStartedServices();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idle();
		RecyclerView rv = (RecyclerView) main.findViewById(R.id.rvMyContestLists);
		TestHost.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
		System.out.println("COUNT " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount());
	}

	/** Signs up another user through the server's own calls and creates n contests as that user. */
	private void createContests(String id, String name, int n) throws Exception {
		HttpClient http = HttpClient.newHttpClient();
		String cookie = post(http, null, "user-signup-v2", "fbnumid", id, "name", name).headers()
				.firstValue("Set-Cookie").get().split(";")[0];
		for (int i = 1; i <= n; i++) {
			post(http, cookie, "image-in-buffer", "imageid", "1", "image", PNG);
			post(http, cookie, "image-in-buffer", "imageid", "2", "image", PNG);
			post(http, cookie, "createcontest", "firsttitle", "A" + i, "secondtitle", "B" + i, "contestpunchline", "Q" + i);
		}
	}

	private HttpResponse<String> post(HttpClient http, String cookie, String call, String... form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < form.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url() + "/app/" + call + ".asp"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString()));
		if (cookie != null) {
			request.header("Cookie", cookie);
		}
		return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
}

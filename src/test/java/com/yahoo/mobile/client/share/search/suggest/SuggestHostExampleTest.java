/*
 * Robolectric tests that drive WebSuggestContainer as its host UI would. setUp gives it a handler
 * that records each delivered list and counts full clears; load issues a query and turns the main
 * looper until a new list arrives; rowTexts reads back each rendered row's text. The tests cover
 * server suggestions, an empty query, an unreachable server, the clear-history confirmation, and
 * RawUrlCommand's request line, checked against a one-shot local socket server.
 */
package com.yahoo.mobile.client.share.search.suggest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yahoo.mobile.client.android.yahoosearchlibrary.R;
import com.yahoo.mobile.client.share.search.commands.RawUrlCommand;
import com.yahoo.mobile.client.share.search.data.SearchAssistData;
import com.yahoo.mobile.client.share.search.data.SearchQuery;
import com.zalratec.contasty.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Example: plays the part of the search SDK's UI, the host of WebSuggestContainer (not in the
 * app): gives the container a handler, loads queries (suggestions from the server replacement's
 * /search/suggest) and renders the rows of getView. Run: mvn -B test -Dtest=SuggestHostExampleTest
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestHostExampleTest {
	private WebSuggestContainer container;
	/**
	 * One entry per onContainerContentReceived call, in arrival order; load uses its size to find
	 * the new reply.
	 */
	private final List<List<SearchAssistData>> received = new ArrayList<>();
	private int fullClears;

	@Before
	public void setUp() {
		// Resets server data and the Volley singleton so state from earlier tests does not leak
		// in.
		TestHost.reset();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		container = new WebSuggestContainer(host);
		container.setSuggestContentHandler(new ISuggestContentHandler() {
			@Override
			public void onContainerContentReceived(ISuggestContainer c, List<SearchAssistData> list, SearchQuery query) {
				received.add(list);
			}

			@Override
			public void onFullClear(ISuggestContainer c) {
				fullClears++;
			}

			@Override
			public void processAutoCompleteClick(ISuggestContainer c, int type, int position) {
			}

			@Override
			public void processAutoCompleteItemArrowClick(ISuggestContainer c, int type, int position) {
			}
		});
	}

	private List<SearchAssistData> load(String text) {
		// The size before the call marks which entry will be this query's reply; waitFor turns the
		// main looper until the list grows past it.
		int before = received.size();
		container.loadContainerResult(new SearchQuery(text), 0);
		TestHost.waitFor(() -> received.size() > before);
		return received.get(before);
	}

	private static List<String> rowTexts(View rows) {
		List<String> texts = new ArrayList<>();
		// Each direct child is one row whose text is in its tip view.
		for (int i = 0; i < ((ViewGroup) rows).getChildCount(); i++) {
			texts.add(((TextView) ((ViewGroup) rows).getChildAt(i).findViewById(R.id.tip)).getText().toString());
		}
		return texts;
	}

	@Test
	public void rendersTheServersSuggestionsOneRowEachAndNothingForAnEmptyQuery() {
		List<SearchAssistData> list = load("Cat");
		assertEquals(List.of("Cat"), rowTexts(container.getView(list, new SearchQuery("Cat"), null)));
		// An empty query delivers an empty list.
		assertEquals(0, load("").size());
	}

	@Test
	public void aFailingRequestGivesOneSearchForRow() {
		// Port 1 on loopback refuses connections, so the request fails; finally restores the
		// server url for later tests.
		System.setProperty("searchsdk.server", "http://127.0.0.1:1");
		try {
			List<SearchAssistData> list = load("dog");
			View rows = container.getView(list, new SearchQuery("dog"), null);
			assertEquals(List.of("Search for \"dog\""), rowTexts(rows));
			// The fallback row hides its add control.
			assertEquals(View.GONE, ((ViewGroup) rows).getChildAt(0).findViewById(R.id.add).getVisibility());
		} finally {
			System.setProperty("searchsdk.server", TestHost.server().url());
		}
	}

	@Test
	public void clearHistoryAsksForConfirmationThenClears() {
		List<SearchAssistData> history = load("tea");
		View rows = container.getView(history, new SearchQuery(""), null);
		// The list for "tea" rendered against an empty query shows the history entry plus a
		// clear-history row.
		assertEquals(List.of("tea", "Clear search history"), rowTexts(rows));
		((ViewGroup) rows).getChildAt(1).findViewById(R.id.tip).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// Tapping the clear row only opens the dialog; nothing is cleared before confirming.
		assertEquals(0, fullClears);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the main-thread work posted by the confirm button run.
		TestHost.idle();
		assertEquals(1, fullClears);
	}

	@Test
	public void rawUrlCommandRequestsItsUrlAsGiven() throws Exception {
		// Port 0 lets the system pick a free loopback port; a backlog of 1 suits the single
		// expected connection.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			AtomicReference<String> requestLine = new AtomicReference<>();
			new Thread(() -> {
				try (Socket s = socket.accept()) {
					// Only the first line, the HTTP request line, is checked.
					requestLine.set(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
					OutputStream out = s.getOutputStream();
					// Content-Length 2 matches the body "ok", so the client can finish reading and
					// close.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (Exception e) {
					// Storing the error text ends waitFor and shows the cause in the failed
					// assertion.
					requestLine.set(String.valueOf(e));
				}
			}).start();
			new RawUrlCommand(container.context, "http://127.0.0.1:" + socket.getLocalPort() + "/any/path?q=a%20b&n=1").executeCommand();
			TestHost.waitFor(() -> requestLine.get() != null);
			// Path and query must arrive exactly as given, percent-encoding included.
			assertEquals("GET /any/path?q=a%20b&n=1 HTTP/1.1", requestLine.get());
		}
	}
}

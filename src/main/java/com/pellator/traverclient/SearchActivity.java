/*
 * Runs the search screen: typed text, history rows, server suggestions and default keyword buttons
 * all lead to search(), which opens MerchantsActivity. Each keystroke asks the server for
 * suggestion tags through loadSearchTags, with at most one request in flight. A submitted query is
 * added to the history after a delay, moved to the top if it is already there, and stored in
 * shared preferences. Up to five history entries and up to nine default keywords are shown.
 * initialize() reads the saved history and starts the default-keyword request.
 */
package com.pellator.traverclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellator.traverclient.core.DelayExecute;
import com.pellator.traverclient.data.DataLoadedCallback;
import com.pellator.traverclient.data.LoadServerDataAPI;
import com.pellator.traverclient.util.JJHUtil;
import com.pellator.traverclient.util.NetWorkUtil;
import com.pellator.traverclient.util.SharedPreferencesUtil;
import com.pellator.traverclient.util.StringUtil;
import com.pellator.traverclient.widget.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SearchActivity extends Activity implements View.OnClickListener {

    private View search_lay_back;
    private View search_delete_lay;
    private View search_button_search;
    private EditText seach_txt_input;
    private LinearLayout search_linearlay_history, search_tags_linearlay;
    private View search_tags_view, search_lay_history;
    private View search_btn_clear_history;

    private View search_default_lay_1, search_default_lay_2, search_default_lay_3;
    /**
     * Nine keyword buttons in three rows of three; index n is search_default_key_(n+1).
     * loadDefaultInputs fills them.
     */
    private Button defaultInputBtns[];

    private ArrayList<String> defaultInputs = new ArrayList<String>();
    /**
     * Ordered oldest first, newest last, with at most five entries. The history views are shown in
     * the reverse order.
     */
    private ArrayList<Histrory> historyInputs = new ArrayList<Histrory>();
    private ArrayList<String> tags = new ArrayList<String>();

    private String provincecode;
    private String newCityCode;
    /**
     * Time in milliseconds of the last search started from the keyboard action, used to ignore
     * repeats within 1000 ms.
     */
    private long prevSearchTime = 0;
    /**
     * Last text whose tags loaded successfully, so typing the same text again sends no new
     * request.
     */
    private String prevInput = "";
    /**
     * True while a tag request is pending. loadSearchTags sends no second request until the
     * callback clears it.
     */
    private boolean bLoadingSearchTags = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_search);
        initialize();
    }

    /**
     * Must run after setContentView, because every view is looked up by id from the inflated
     * layout.
     */
    public void initialize() {

        // 清除历史记录
        search_btn_clear_history = findViewById(R.id.search_btn_clear_history);
        search_btn_clear_history.setOnClickListener(this);

        search_linearlay_history = (LinearLayout) findViewById(R.id.search_linearlay_history);
        search_tags_linearlay = (LinearLayout) findViewById(R.id.search_tags_linearlay);
        search_delete_lay = findViewById(R.id.search_delete_lay);
        search_delete_lay.setOnClickListener(this);
        search_tags_view = findViewById(R.id.search_tags_view);
        search_lay_history = findViewById(R.id.search_lay_history);

        // 默认搜索项
        defaultInputBtns = new Button[9];
        defaultInputBtns[0] = (Button) findViewById(R.id.search_default_key_1);
        defaultInputBtns[1] = (Button) findViewById(R.id.search_default_key_2);
        defaultInputBtns[2] = (Button) findViewById(R.id.search_default_key_3);
        defaultInputBtns[3] = (Button) findViewById(R.id.search_default_key_4);
        defaultInputBtns[4] = (Button) findViewById(R.id.search_default_key_5);
        defaultInputBtns[5] = (Button) findViewById(R.id.search_default_key_6);
        defaultInputBtns[6] = (Button) findViewById(R.id.search_default_key_7);
        defaultInputBtns[7] = (Button) findViewById(R.id.search_default_key_8);
        defaultInputBtns[8] = (Button) findViewById(R.id.search_default_key_9);

        search_default_lay_1 = findViewById(R.id.search_default_lay_1);
        search_default_lay_2 = findViewById(R.id.search_default_lay_2);
        search_default_lay_3 = findViewById(R.id.search_default_lay_3);

        search_lay_back = findViewById(R.id.search_lay_back);
        search_lay_back.setOnClickListener(this);

        search_button_search = findViewById(R.id.search_button_search);
        search_button_search.setOnClickListener(this);

        search_delete_lay = findViewById(R.id.search_delete_lay);
        search_delete_lay.setOnClickListener(this);

        seach_txt_input = (EditText) findViewById(R.id.seach_txt_input);
        seach_txt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Non-empty text shows the clear button and the tag panel, and
                // requests tags. Empty text hides both, and the last suggestions stay in the
                // hidden panel.
                if (s != null && s.length() > 0) {
                    search_delete_lay.setVisibility(View.VISIBLE);
                    search_tags_view.setVisibility(View.VISIBLE);
                    loadSearchTags(s.toString());

                } else {
                    search_delete_lay.setVisibility(View.GONE);
                    search_tags_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        seach_txt_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                long time = Calendar.getInstance().getTimeInMillis();
                // Example: a second Enter 400 ms after a search fails this test, falls through and
                // returns true.
                if (time - prevSearchTime > 1000) { // 1秒内不再重复触发
                    if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

                        String strInput = seach_txt_input.getText().toString().trim();
                        if (!StringUtil.isEmpty(strInput)) {
                            saveHistoryDelay(strInput);
                            search(strInput);
                            prevSearchTime = time;
                            // Returns false once a search has started, so the editor's default
                            // handling still runs. Every other case returns true and consumes the
                            // action, including empty input.
                            return false;
                        }
                    }
                }
                // prevSearchTime is updated only when a search really starts, so an empty submit
                // does not restart the 1000 ms window.
                return true;
            }
        });

        // If the extra is missing, provincecode is null, and JSONObject.put drops the key from the
        // request parameters.
        provincecode = getIntent().getStringExtra("provincecode");
        newCityCode = getIntent().getStringExtra("newCityCode");
        if (newCityCode == null) {
            // Defaulting to an empty string means search() always puts a non-null city code into
            // its intent.
            newCityCode = "";
        }

        loadHistoryInputs();
        loadDefaultInputs();
    }

    /**
     * Reads the stored count, then keys KEY_EARCH_INPUTS_1..count. Empty values are skipped. Each
     * entry is added with save=false, so nothing is deduplicated or written back while loading.
     */
    private void loadHistoryInputs() {
        historyInputs.clear();
        int count = (Integer) SharedPreferencesUtil.getPerferences(this, "KEY_EARCH_INPUTS", 0);
        for (int n = 0; n < count; n++) {
            String input = (String) SharedPreferencesUtil.getPerferences(this, "KEY_EARCH_INPUTS_" + (n + 1), "");
            if (!StringUtil.isEmpty(input)) {
                addHistoryInput(input, false);
            }
        }

        if (historyInputs.size() > 0) {
            search_lay_history.setVisibility(View.VISIBLE);

        } else {
            search_lay_history.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the list in its own order, so key 1 holds the oldest entry. Loading replays that
     * order and the newest entry ends up on top again. Keys above the new count are not removed,
     * but loadHistoryInputs never reads past the count.
     */
    private void saveHistoryInputs() {
        int count = historyInputs.size();
        SharedPreferencesUtil.setPerferences(this, "KEY_EARCH_INPUTS", count);
        for (int n = 0; n < count; n++) {
            Histrory input = historyInputs.get(n);
            SharedPreferencesUtil.setPerferences(this, "KEY_EARCH_INPUTS_" + (n + 1), input.strText);
        }
    }

    /**
     * With save=true, an entry that already exists is removed and added again as the newest. If it
     * is the only entry, the method returns and changes nothing. Blank input is ignored.
     */
    private void addHistoryInput(String strInput, boolean save) {
        if (!StringUtil.isEmpty(strInput)) {

            int size = historyInputs.size();
            if (save) {
                for (int n = 0; n < size; n++) {
                    Histrory his = historyInputs.get(n);
                    if (his.strText.equals(strInput)) {
                        // With one entry, removing it and adding it back would give the same
                        // result, so the method returns early.
                        if (size != 1) {
                            search_linearlay_history.removeView(his.historyItem);
                            historyInputs.remove(n);
                            break;
                        } else {
                            return;
                        }
                    }
                }
            }

            search_lay_history.setVisibility(View.VISIBLE);
            View view = JJHUtil.inflateView(this, R.layout.view_search_history_item);
            View lay = view.findViewById(R.id.history_lay_item);
            lay.setOnClickListener(this);
            lay.setTag(strInput);
            view.setOnClickListener(this);
            TextView v = (TextView) view.findViewById(R.id.history_txt_input);
            v.setText(strInput);
            // Inserting the view at index 0 puts the newest row on top, while the list appends it
            // at the end.
            search_linearlay_history.addView(view, 0);
            Histrory his = new Histrory();
            his.strText = strInput;
            his.historyItem = view;
            historyInputs.add(his);

            // Example: adding a sixth entry removes list index 0, the oldest, whose view is the
            // bottom row.
            if (historyInputs.size() > 5) {
                Histrory his1 = historyInputs.get(0);
                search_linearlay_history.removeView(his1.historyItem);
                historyInputs.remove(0);
            }

            if (save) {
                saveHistoryInputs();
            }

            // List index 0 is the oldest entry, shown as the bottom row, so its divider line is
            // hidden.
            his = historyInputs.get(0);
            if (his != null) {
                his.historyItem.findViewById(R.id.history_divide_line).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pairs a history text with its inflated row, so the row can be removed from the layout when
     * the entry is dropped.
     */
    private class Histrory {
        public View historyItem;
        public String strText;
    }

    /**
     * Sends the query as both the title and the input. This activity is not finished, so going
     * back returns to the search screen.
     */
    private void search(String input) {
        Intent intent = new Intent(this, MerchantsActivity.class);
        intent.putExtra("title", input);
        intent.putExtra("input", input);
        intent.putExtra("newCityCode", newCityCode);
        startActivity(intent);
    }

    /**
     * Defers the history update through DelayExecute with 600 as its delay. By then search() has
     * already started the next activity. The isFinishing check skips the update if this screen is
     * closing.
     */
    private void saveHistoryDelay(final String input) {
        DelayExecute delay = new DelayExecute(new DelayExecute.ExecuteObject() {
            @Override
            public void execute() {

                if (!isFinishing()) {
                    addHistoryInput(input, true);
                }
            }
        }, 600);
        delay.execute();
    }

    @Override
    public void onClick(View v) {

        // A history row's click listener is set both on the inflated row and on its inner
        // history_lay_item. Only the inner id has a case here.
        switch (v.getId()) {
            case R.id.search_lay_back:
                finish();
                break;
            case R.id.search_delete_lay: {
                seach_txt_input.setText("");
                JJHUtil.showKeyBoard(this, seach_txt_input);
            }
            break;
            case R.id.search_button_search: {
                String strInput = seach_txt_input.getText().toString().trim();
                if (!StringUtil.isEmpty(strInput)) {

                    saveHistoryDelay(strInput);
                    search(strInput);
                }
            }
            break;
            // Searches first and then saves, which moves the tapped entry to the top of the
            // history.
            case R.id.history_lay_item: {
                Object ohis = v.getTag();
                if (ohis != null && ohis instanceof String) {
                    String input = (String) ohis;

                    search(input);
                    saveHistoryDelay(input);
                }
            }
            break;
            case R.id.search_tag_lay_item: {
                Object otag = v.getTag();
                if (otag != null && otag instanceof String) {
                    String input = (String) otag;

                    saveHistoryDelay(input);
                    search(input);
                }
            }
            break;
            // Default keywords start a search without being added to the history.
            case R.id.search_default_key_1:
            case R.id.search_default_key_2:
            case R.id.search_default_key_3:
            case R.id.search_default_key_4:
            case R.id.search_default_key_5:
            case R.id.search_default_key_6:
            case R.id.search_default_key_7:
            case R.id.search_default_key_8:
            case R.id.search_default_key_9: {
                Object okey = v.getTag();
                if (okey != null && okey instanceof String) {
                    String input = (String) okey;
                    search(input);
                }
            }
            break;
            // Nothing is removed until the user confirms in the dialog.
            case R.id.search_btn_clear_history: {
                String message = getString(R.string.string_ask_clear_search_history);
                String ok = getString(R.string.button_ok);
                String cancel = getString(R.string.button_cancel);

                MessageDialog dlg = MessageDialog.buildApple(this, null, message, ok, cancel);
                dlg.setOKClickButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        historyInputs.clear();
                        // Saving the empty list writes a count of 0, so the next load restores
                        // nothing.
                        saveHistoryInputs();
                        search_linearlay_history.removeAllViews();
                        search_lay_history.setVisibility(View.GONE);
                        search_lay_history.invalidate();
                    }
                });
                dlg.show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Requests BL_SearchDefaultInputs with the province code. The reply is a JSON object with
     * "count" and input_1..input_count. Row visibility is only ever turned on here.
     */
    public void loadDefaultInputs() {
        JSONObject json = new JSONObject();
        try {
            json.put("provincecode", provincecode);

        } catch (JSONException e) {
        }
        String strParameter = json.toString();
        LoadServerDataAPI.loadDataFromServer(this, "BL_SearchDefaultInputs", strParameter, new DataLoadedCallback() {
            @Override
            public void dataLoadedCallback(String errorCode, String resultMessage) {

                // Results that arrive after the screen started finishing are dropped.
                if (!isFinishing()) {
                    if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {
                        JSONObject jsonObject = null;
                        JSONTokener tok = new JSONTokener(resultMessage);
                        try {
                            Object obj = tok.nextValue();
                            if (obj != null) {
                                jsonObject = (JSONObject) obj;
                            }
                            int count = jsonObject.getInt("count");
                            defaultInputs.clear();
                            // Capped at nine because only nine buttons exist. Example: count 12
                            // fills buttons 0-8 and ignores input_10 to input_12.
                            if (count > 9) {
                                count = 9;
                            }
                            int n = 0;
                            for (n = 0; n < count; n++) {
                                String input = jsonObject.getString("input_" + (n + 1));
                                defaultInputs.add(input);

                                defaultInputBtns[n].setText(input);
                                defaultInputBtns[n].setVisibility(View.VISIBLE);
                                defaultInputBtns[n].setOnClickListener(SearchActivity.this);
                                defaultInputBtns[n].setTag(input);
                            }

                            // INVISIBLE keeps the unused buttons' space, so the filled buttons in
                            // a partly used row stay in their positions.
                            for (n = count; n < 9; n++) {
                                defaultInputBtns[n].setVisibility(View.INVISIBLE);
                            }
                            // Each row holds three buttons: a count of 1 shows the first row, a
                            // count of 4 shows rows one and two.
                            if (count > 0) {
                                search_default_lay_1.setVisibility(View.VISIBLE);
                            }
                            if (count > 3) {
                                search_default_lay_2.setVisibility(View.VISIBLE);
                            }
                            if (count > 6) {
                                search_default_lay_3.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            Log.d("maplink", "SearchActivity loadDefaultInputs:" + e.getMessage());
                        }
                    } else {
                        // A non-empty error code or an empty reply triggers the network check
                        // instead of changing the buttons.
                        NetWorkUtil.beginCheckNetwork();
                    }
                }
            }
        });
    }

    /**
     * Skips text equal to prevInput, clears the shown tags, and sends a BL_SearchTags request with
     * the province code and the input, unless one is already pending. The callback shows
     * tag_1..tag_count as tappable rows.
     */
    public void loadSearchTags(String input) {

        if (!input.equals(prevInput)) {

            // Old suggestions are cleared at once, even when no request is sent because one is
            // still pending. The pending callback then catches up with the current text.
            search_tags_linearlay.removeAllViews();
            if (!bLoadingSearchTags && !StringUtil.isEmpty(input)) {

                JSONObject json = new JSONObject();
                try {
                    json.put("provincecode", provincecode);
                    json.put("input", input);

                } catch (JSONException e) {
                }
                String strParameter = json.toString();
                // The request text is kept so the callback can tell whether the field has changed
                // since.
                final String requested = input;
                bLoadingSearchTags = true;
                LoadServerDataAPI.loadDataFromServer(this, "BL_SearchTags", strParameter, new DataLoadedCallback() {
                    @Override
                    public void dataLoadedCallback(String errorCode, String resultMessage) {

                        if (!isFinishing()) {
                            // The flag is cleared before the comparison, so the follow-up request
                            // below is allowed to go out.
                            bLoadingSearchTags = false;
                            String current = seach_txt_input.getText().toString();
                            if (!current.equals(requested)) {
                                // The text changed while this request was pending, so ask again
                                // for the current text instead of showing older suggestions.
                                prevInput = "";
                                // If the current text is empty, this call only clears the tag
                                // views and sends nothing.
                                loadSearchTags(current);
                                return;
                            }
                            if (StringUtil.isEmpty(errorCode) && !StringUtil.isEmpty(resultMessage)) {
                                JSONObject jsonObject = null;
                                JSONTokener tok = new JSONTokener(resultMessage);
                                try {
                                    Object obj = tok.nextValue();
                                    if (obj != null) {
                                        jsonObject = (JSONObject) obj;
                                    }

                                    tags.clear();
                                    int count = jsonObject.getInt("count");
                                    // The tag texts also replace the contents of defaultInputs,
                                    // next to tags.
                                    defaultInputs.clear();

                                    search_tags_linearlay.removeAllViews();

                                    for (int n = 0; n < count; n++) {
                                        String input = jsonObject.getString("tag_" + (n + 1));
                                        defaultInputs.add(input);
                                        tags.add(input);

                                        View view = JJHUtil.inflateView(SearchActivity.this, R.layout.view_search_tag_item);
                                        TextView t = (TextView) view.findViewById(R.id.search_tag_txt);
                                        t.setText(input);

                                        View lay = view.findViewById(R.id.search_tag_lay_item);
                                        lay.setTag(input);
                                        lay.setOnClickListener(SearchActivity.this);
                                        // The last row has no divider below it. When count is 0,
                                        // no rows are added.
                                        if (n == count - 1) {
                                            view.findViewById(R.id.search_tag_divide_line).setVisibility(View.GONE);
                                        }
                                        search_tags_linearlay.addView(view);
                                    }

                                    // This line is outside the loop, so input here is the method
                                    // parameter, the requested text. It is set only after a
                                    // successful parse, so a failed text is requested again on the
                                    // next change.
                                    prevInput = input;

                                } catch (JSONException e) {
                                    Log.d("maplink", "SearchActivity loadSearchTags:" + e.getMessage());
                                }
                            } else {
                                NetWorkUtil.beginCheckNetwork();
                            }
                        }
                    }
                });
            }
        }
    }
}

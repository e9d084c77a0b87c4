/*
 * Shows the classes of a school as a spinner and, once a class is picked, loads that class's
 * teacher names and subject titles from a server into two list views. Every server call is a local
 * AsyncTask named Loader: it shows a progress dialog, POSTs form fields that include a RowFor
 * code, reads the reply as UTF-8 text on a background thread, then on the UI thread stores the raw
 * JSON in a field and calls the matching populate method. The edit button opens a dialog where the
 * class is renamed and teachers and subjects are chosen in multi-select sub-dialogs. The selected
 * ids are collected into JSON arrays that the OK handler sends back as one update request. Shared
 * fields such as selectedClassId, teacherNames, subjectTitles, academicYear and the checked-state
 * lists tie these asynchronous steps together, so each reader depends on an earlier response
 * having arrived.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.ClassListLoader;
import com.mitera.home.advsanaa.adapter2.MultiSelectAdapter;
import com.mitera.home.advsanaa.adapter2.Tuple;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and item-selected listener, so every button and the spinner are
 * routed into the single onClick switch and onItemSelected below.
 */
public class ClassesFragment extends Fragment implements OnClickListener ,OnItemSelectedListener {

	View rootView;
	private Spinner classSpinner;
	private ListView teacherNameList, subjectTitleList;
	ImageButton editButton, deleteButton;
	private Button moreSubjectButton, moreTeacherButton;
	List<String> classNames;
	private ArrayList<String> classIds;

	/**
	 * Holds the spinner position as text and is parsed back into an index by loadClassDetails. The
	 * initial "0" is the placeholder entry.
	 */
	String selectedPosition = "0";

	// for more Button subject dialog
	private String[] subjectTitles;

	// for more Button teacher dialog
	private String[] teacherNames;

	/**
	 * Set only by populateYears, so it stays null until a year response has been parsed. It is
	 * copied into the update JSON as academicYear.
	 */
	private String academicYear;

	/**
	 * Empty until loadClassDetails has run for a real class. The edit button uses it to decide
	 * whether a class has been chosen.
	 */
	private String selectedClassId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_classes, container, false);

		classSpinner = (Spinner) rootView
				.findViewById(R.id.Sp_ClassesForClassesFrag);
		teacherNameList = (ListView) rootView
				.findViewById(R.id.lv_TeacherNameClassesFrag);
		subjectTitleList = (ListView) rootView
				.findViewById(R.id.lv_SubjectClassesFrag);

		editButton = (ImageButton) rootView.findViewById(R.id.btn_edit_ClassesFra);
		deleteButton = (ImageButton) rootView
				.findViewById(R.id.btn_delete_ClassesFra);

		moreSubjectButton = (Button) rootView
				.findViewById(R.id.btn_MoreSubject);
		moreTeacherButton = (Button) rootView
				.findViewById(R.id.btn_MoreTeacher);

		// All five views report to this fragment, and the view id tells onClick which one fired.
		classSpinner.setOnItemSelectedListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		moreSubjectButton.setOnClickListener(this);
		moreTeacherButton.setOnClickListener(this);

		// Index 0 of both lists is a placeholder entry with id "0", so spinner positions line up
		// with classIds indexes and position 0 never triggers a fetch.
		classIds = new ArrayList<String>();
		classIds.add("0");
		classNames = new ArrayList<String>();
		classNames.add("\u0627\u062e\u062a\u0627\u0631 \u0627\u0644\u0641\u0635\u0644");

		// The loader receives both lists and the fragment takes back what its getters return. The
		// spinner adapter is bound to that names list, and loadClassDetails reads ids by the same
		// position, so the two lists must stay index-aligned.
		ClassListLoader loader = new ClassListLoader(classNames, classIds,
				getActivity());
		classNames = loader.getClassNames();
		classIds = loader.getClassIds();

		// The adapter wraps the classNames list the loader returned, so the spinner shows exactly
		// those entries in that order.
		ArrayAdapter<String> classListAdapter = new ArrayAdapter<>(getActivity(),
				android.R.layout.simple_spinner_item, classNames);
		classListAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		classSpinner.setAdapter(classListAdapter);

		return rootView;
	}

	//for multi select Teacher names
	private ArrayList<Tuple> teacherItems;
	/**
	 * The list view inside whichever teacher-picker dialog is open. populateTeachers binds the
	 * adapter to it when the teacher response arrives.
	 */
	private ListView teacherListView;
	/**
	 * Checked state per teacher row. It is replaced by the adapter's own list in populateTeachers,
	 * so index i describes teacherItems index i.
	 */
	private ArrayList<String> teacherChecked;
	
	/**
	 * Subject rows as id/name tuples, rebuilt each time the subject picker opens and filled by
	 * populateSubjects.
	 */
	private ArrayList<Tuple> subjectItems;
	/**
	 * Checked state per subject row, taken from the adapter so index i matches subjectItems index
	 * i.
	 */
	private ArrayList<String> subjectChecked;
	private ListView subjectListView;
	
	

	/**
	 * Called by the spinner on every selection, including the initial one when the adapter is set.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view,
			int position, long id) {
		// On selecting a spinner item
		String item = parent.getItemAtPosition(position).toString();
		// For example, picking the third entry stores "2", which loadClassDetails later turns back
		// into index 2.
		selectedPosition = String.valueOf(position);

		// Position 0 is the placeholder, so choosing it leaves the lists, name arrays and
		// selectedClassId from the previous class unchanged.
		if (position != 0)
			loadClassDetails();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Resolves the chosen class id and starts the two list requests for it.
	 */
	public void loadClassDetails() {
		// For example, with classIds ["0","12","15"] and position "2", selectedClassId becomes
		// "15".
		selectedClassId = classIds.get(Integer.parseInt(selectedPosition));

		// The two requests run independently, each with its own progress dialog, and either may
		// finish first. Each fills only its own list view.
		fetchTeacherNames(selectedClassId, "34S", "Select.php");
		fetchSubjectTitles(selectedClassId, "35S", "Select.php");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_delete_ClassesFra:
			Toast.makeText(getActivity(), "delete", Toast.LENGTH_LONG).show();
			break;
			
		// Builds the edit dialog. Its nested listeners share the final locals below, so their
		// values carry over between sub-dialogs while this edit dialog is open.
		case R.id.btn_edit_ClassesFra:
		{
			// Blocks editing until loadClassDetails has set a class id.
			if(selectedClassId == "")
			{
				Toast.makeText(getActivity(), ""+getString(R.string.selectClass), Toast.LENGTH_LONG).show();
				break;
			}
			
			//for multi select Teacher names
			teacherChecked = new ArrayList<String>();
			
			//for multi select subject names
			subjectChecked = new ArrayList<String>();
			
			//for multi select subject names
			final int[] subjectCount = { 0 };
			
			//for multi select Teacher names
			final int[] teacherCount = { 0 };
			
			//selected subject and teacher ids
			final JSONArray subjectIds = new JSONArray();
			// The counts are one-element arrays because anonymous listeners may only capture
			// effectively final locals but must update them. The counts and both id arrays are
			// written by the picker buttons and read by the OK button.
			final JSONArray teacherIds = new JSONArray();

			// Runs asynchronously. academicYear only gets its value when this response arrives, so
			// the OK handler sends whatever has been loaded by then.
			fetchYears("36S", "Select.php");
			final Dialog dialog = new Dialog(getActivity());
			dialog.setTitle(getActivity().getString(R.string.EditClass));
			dialog.setContentView(R.layout.edit_class);

			final EditText classNameInput = (EditText) dialog
					.findViewById(R.id.edit_ClassEditting);
			Button okButton = (Button) dialog.findViewById(R.id.btn_EditClass);

			// Pre-fills the name field with the class name currently shown in the spinner.
			classNameInput.setText(String.valueOf(classSpinner
					.getSelectedItem()));

			
			final TextView subjectText = (TextView) dialog
					.findViewById(R.id.txt_selectSubject);
			// Opens the subject picker. Each click builds a fresh dialog and a fresh fetch, so the
			// list always reflects the latest server data.
			subjectText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// This local dialog shadows the outer edit dialog, so the select button below
					// dismisses only the picker and the edit dialog stays open.
					final Dialog dialog = new Dialog(getActivity());
					dialog.setTitle(getActivity().getString(R.string.SelectSubjects));
					dialog.setContentView(R.layout.dialog_absence);

					//multi subject select
					subjectListView = (ListView) dialog
							.findViewById(R.id.listView1);
					Button btnSelect = (Button) dialog
							.findViewById(R.id.btn_Select);
					// The lists are reset before fetching because populateSubjects appends to
					// subjectItems. Without the reset, reopening the picker would show every
					// subject twice.
					subjectItems = new ArrayList<Tuple>();
					subjectChecked = new ArrayList<String>();
					
					// The picker is shown before the data arrives. The list view stays empty until
					// populateSubjects binds the adapter.
					fetchSubjects("33S", "Select.php");
					
					
					
					// On confirm, the count is zeroed and subjectIds emptied first, so a second
					// confirmation replaces the earlier choice instead of adding to it.
					btnSelect.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							//selected subject ids set
							subjectCount[0] = 0;
							while (subjectIds.length() > 0) subjectIds.remove(0);
							try {
							 for(int i=0 ;  i<subjectChecked.size() ;  i++){
								 // matches with a literal pattern is a whole-string comparison.
								 // For example, with rows 0 and 2 marked "Checked", subjectIds
								 // becomes [id of row 0, id of row 2] and the count becomes 2.
								 if(subjectChecked.get(i).matches("Checked"))
								 {
									 Tuple tuple = subjectItems.get(i);
									 // The index written is always the current count, which equals
									 // the array length, so ids are appended in row order.
									 subjectIds.put(subjectCount[0] ,tuple.getFirst());
									 subjectCount[0]++;
								 }
							  }
							  
							
								// The label combines the Selected resource, the count and the
								// Subject resource. The OK handler later checks that it no longer
								// equals the prompt text.
								subjectText.setText(getString(R.string.Selected).concat(" ").concat(String.valueOf(subjectCount[0])).concat(" ").concat(getString(R.string.Subject)));
																
							} catch (JSONException e) {
								// put with an index can throw JSONException. The label keeps its
								// earlier text in that case.
								e.printStackTrace();
							}
							
							dialog.dismiss();

						}
					});
					dialog.show();
				}
			});

			final TextView teacherText = (TextView) dialog
					.findViewById(R.id.txt_selectTeacher);
			// Teacher picker, built like the subject picker but filling teacherItems,
			// teacherChecked and teacherIds.
			teacherText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					final Dialog dialog = new Dialog(getActivity());
					dialog.setTitle(getActivity().getString(R.string.SelectTeachers));
					dialog.setContentView(R.layout.dialog_absence);

					//multi teacher select
					teacherListView = (ListView) dialog
							.findViewById(R.id.listView1);
					Button btnSelect = (Button) dialog
							.findViewById(R.id.btn_Select);
					// Reset for the same reason as the subject lists: populateTeachers appends, so
					// reopening would otherwise duplicate rows.
					teacherItems = new ArrayList<Tuple>();
					teacherChecked = new ArrayList<String>();
					fetchTeachers("32S", "Select.php");
					
					
					
					btnSelect.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							//selected teacher in array
							teacherCount[0] = 0;
							while (teacherIds.length() > 0) teacherIds.remove(0);
							try {
							 // Same selection rule as for subjects: each row whose state is
							 // exactly "Checked" adds its tuple's first value to teacherIds.
							 for(int i=0 ;  i<teacherChecked.size() ;  i++){
								 if(teacherChecked.get(i).matches("Checked"))
								 {
									 Tuple tuple = teacherItems.get(i);
									 teacherIds.put(teacherCount[0] ,tuple.getFirst());
									 teacherCount[0]++;
								 }
							  }
							 
								// The count shown is the number of ids just collected, for example
								// "Selected 3 Teacher" built from the resources.
								teacherText.setText(getString(R.string.Selected)+ " " + teacherCount[0]
										+ " " + getString(R.string.Teacher));
								
										
							} catch (JSONException e) {
								e.printStackTrace();
							}

							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});

			// Checks run in order: a non-empty name, then teachers, then subjects. The first
			// failure shows its own toast and nothing is sent.
			okButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// matches("") is true only for an empty string, so any text, even a single
					// space, passes.
					if (!(classNameInput.getText().toString().matches(""))) {
						// Both the changed label and a non-zero count are required, so a confirm
						// with nothing checked still blocks submission.
						if (!(teacherText.getText().toString()
								.matches(getString(R.string.SelectTeachers)))
								&& teacherCount[0] != 0) {
							if (!(subjectText.getText().toString()
									.matches(getString(R.string.SelectSubjects))) && subjectCount[0] != 0 ) 
							{
								// Builds {"ClassData":[{ClassName, SubjectsID, TeachersID,
								// ClassID, academicYear}]}. The id fields hold the text of each
								// JSON array, for example a string like ["3","7"], not nested
								// arrays.
								JSONArray classList = new JSONArray();
								JSONObject classData = new JSONObject();
								JSONObject classRow;
								
								try {
									classRow = new JSONObject();
									// getText returns the field's editable text object, which
									// JSONObject turns into its string form when serialised.
									classRow.put("ClassName", classNameInput.getText());
									classRow.put("SubjectsID", subjectIds.toString());
									classRow.put("TeachersID", teacherIds.toString());
									classRow.put("ClassID", selectedClassId);
									classRow.put("academicYear", academicYear);
									classList.put(classRow);
									classData.put("ClassData",classList);
									
									String jsonData = classData.toString();
									
									// The update goes out with RowFor "5U" to Update.php, and the
									// server's reply is shown as a toast by submitClassData.
									submitClassData(jsonData , "5U", "Update.php");
									
									
									// The edit dialog closes as soon as the request starts. The
									// outcome appears later as a toast.
									dialog.dismiss();
									
									
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}else {
								Toast.makeText(
										getActivity(),
										""+getString(R.string.SelectSubjects),
										Toast.LENGTH_LONG).show();
							}
						}else {
							Toast.makeText(getActivity(),
									""+getString(R.string.SelectTeachers),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getActivity(),
								""+getString(R.string.InsertClassName),
								Toast.LENGTH_LONG).show();
					}
				}
			});

			dialog.show();
			break;
		}

		case R.id.btn_MoreTeacher:

			// With an ArrayAdapter the selected item id equals the position, so 0 means the
			// placeholder is still selected.
			if((int)classSpinner.getSelectedItemId() != 0){
				// teacherNames stays null until a teacher-name response has been parsed, so a
				// failed or pending request shows the network error instead.
				if (teacherNames == null) {
					Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
					break;
				}
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_absence);
				dialog.setTitle(R.string.MoreTeacher);

				ListView dialogListView = (ListView) dialog
						.findViewById(R.id.listView1);
				Button btnSelect = (Button) dialog.findViewById(R.id.btn_Select);
				// Reuses the picker layout and relabels its button, which here only closes this
				// read-only list.
				btnSelect.setText(R.string.Close);
				btnSelect.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

				// Lists the names parsed for the class most recently loaded.
				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						getActivity(), android.R.layout.simple_list_item_1,
						teacherNames);
				dialogListView.setAdapter(adapter);

				dialog.show();
			}else {
				Toast.makeText(getActivity(), ""+getString(R.string.selectClass), Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_MoreSubject:

			// Same placeholder check as for teachers, based on the spinner position.
			if((int)classSpinner.getSelectedItemId() != 0){
				// subjectTitles is null until populateSubjectTitles has run at least once.
				if (subjectTitles == null) {
					Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
					break;
				}
				final Dialog dialog = new Dialog(getActivity());
				dialog.setContentView(R.layout.dialog_absence);
				dialog.setTitle(R.string.MoreSubject);

				ListView dialogListView = (ListView) dialog
						.findViewById(R.id.listView1);

				Button btnSelect = (Button) dialog.findViewById(R.id.btn_Select);
				btnSelect.setText(R.string.Close);
				btnSelect.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();

					}
				});

				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						getActivity(), android.R.layout.simple_list_item_1,
						subjectTitles);
				dialogListView.setAdapter(adapter);

				dialog.show();
			}else {
				Toast.makeText(getActivity(), ""+getString(R.string.selectClass), Toast.LENGTH_LONG).show();
			}
			break;
		}

	}

	/**
	 * The parsed array and raw reply text from the last year request. populateYears reads
	 * yearJson.
	 */
	JSONArray yearArray = null;
	String yearJson;

	/**
	 * Parses the year reply and also re-binds the teacher-name list if names have already been
	 * loaded.
	 */
	protected void populateYears() {

		try {
			JSONObject yearJsonObj = new JSONObject(yearJson);

			yearArray = yearJsonObj.getJSONArray("resultYear");

			// Each pass overwrites academicYear, so it ends up holding the last entry. For
			// example, entries with Yearid "5" then "6" leave "6". An empty array leaves the
			// previous value in place.
			for (int i = 0; i < yearArray.length(); i++) {
				JSONObject yearObject = yearArray.getJSONObject(i);
				academicYear = yearObject.getString("Yearid");
			}

			// The early return skips only the list re-binding. academicYear has already been set
			// by this point.
			if (teacherNames == null)
				return;
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_list_item_1, teacherNames);
			teacherNameList.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// loading data from server through inputStream to BufferReader
	private void fetchYears(String rowFor, String url) {
		// The local class captures the url parameter, and the row code reaches doInBackground
		// through execute. The same pattern repeats in every fetch method below.
		class Loader extends AsyncTask<String, Void, String> {
			private Dialog loading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shown on the UI thread before the background work starts, and dismissed in
				// handleResponse whether or not the request worked.
				loading = ProgressDialog.show(getActivity(), "Please wait",
						"Loading...");
			}

			// First internal method calls for loading data from server
			@Override
			protected String doInBackground(String... param) {
				// Runs on a worker thread, so request must not touch views.
				return request(param);
			}

			/**
			 * Has no annotation but matches AsyncTask's signature, so it still runs on the UI
			 * thread with doInBackground's result.
			 */
			protected void onPostExecute(String result) {
				handleResponse(result);
			}

			protected void handleResponse(String result) {
				loading.dismiss();
				// request returns null only when one of its caught exceptions occurred. Any reply
				// body, including an error page, arrives as text and goes to the JSON parser.
				if (result == null) {
					Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
					return;
				}
				yearJson = result;
				populateYears();

			}

			protected String request(String... param) {
				// The reader's buffer holds only 8 characters. That affects read granularity only,
				// not the text produced.
				int bufferSize = 8;
				String result = null;
				InputStream inputStream = null;
				String rowFor = null;
				List<NameValuePair> nameValuePairs;

				rowFor = param[0];
				nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));

				try {
					// The address is built from MainActivity.domain, a fixed path and the script
					// name passed by the caller.
					String url1 = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url;
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url1);
					// Without a charset argument the form body uses HttpClient's default encoding,
					// unlike submitClassData, which passes UTF-8.
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpresponse = httpClient.execute(httpPost);
					HttpEntity entity = httpresponse.getEntity();
					inputStream = entity.getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"), bufferSize);

					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						// A newline is appended after every line, so the result always ends with
						// one. The JSON parser ignores it.
						sb.append(line + "\n");
					}
					result = sb.toString();

				}

				catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing errors are ignored so they cannot replace the result already read.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception e) {
					}
				}
				return result;
			}
		}

		Loader fetch = new Loader();
		fetch.execute(rowFor);

	}

	/**
	 * Parsed array and raw reply from the last teacher-name request for the selected class.
	 */
	JSONArray teacherNameArray = null;
	String teacherNamesJson;

	/**
	 * Replaces teacherNames with a new array sized to the reply and binds it to the teacher list
	 * on screen.
	 */
	protected void populateTeacherNames() {

		try {
			JSONObject teacherNameJsonObj = new JSONObject(teacherNamesJson);

			teacherNameArray = teacherNameJsonObj
					.getJSONArray("resultTeacherName");
			// teacherNames is replaced before the loop, so the More Teacher dialog sees this
			// class's names from now on.
			teacherNames = new String[teacherNameArray.length()];

			for (int i = 0; i < teacherNameArray.length(); i++) {
				JSONObject teacherObject = teacherNameArray.getJSONObject(i);
				teacherNames[i] = teacherObject.getString("teacherNameC");
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_list_item_1, teacherNames);
			teacherNameList.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * classID and rowFor are passed in that order to execute, and request reads them back as
	 * params[0] and params[1].
	 */
	private void fetchTeacherNames(String classID, String rowFor, String url) {
		class Loader extends AsyncTask<String, Void, String> {
			private Dialog loading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading = ProgressDialog.show(getActivity(), "Please wait",
						"Loading...");
			}

			// First internal method calls for loading data from server
			@Override
			protected String doInBackground(String... param) {
				return request(param);
			}

			protected void onPostExecute(String result) {
				handleResponse(result);
			}

			protected void handleResponse(String result) {
				loading.dismiss();
				if (result == null) {
					Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
					return;
				}
				// The raw text is kept in a field because populateTeacherNames takes no arguments
				// and reads it from there.
				teacherNamesJson = result;
				populateTeacherNames();

			}

			protected String request(String... params) {
				int bufferSize = 8;
				String result = null;
				InputStream inputStream = null;

				String classID = params[0];
				String rowFor = params[1];

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// Sends the class id along with the row code, so the reply is limited to that
				// class.
				nameValuePairs.add(new BasicNameValuePair("ClassID", classID));
				nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));

				try {
					String url1 = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url;
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url1);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpresponse = httpClient.execute(httpPost);
					HttpEntity entity = httpresponse.getEntity();
					inputStream = entity.getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"), bufferSize);

					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					result = sb.toString();

				}

				catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception e) {
					}
				}
				return result;
			}
		}

		Loader fetch = new Loader();
		fetch.execute(classID, rowFor);

	}

	JSONArray subjectTitleArray = null;
	String subjectTitlesJson;

	/**
	 * Same steps as populateTeacherNames, using the resultSubjectTitle array and the subjectTitleC
	 * key.
	 */
	protected void populateSubjectTitles() {

		try {
			JSONObject subjectTitleJsonObj = new JSONObject(
					subjectTitlesJson);

			subjectTitleArray = subjectTitleJsonObj
					.getJSONArray("resultSubjectTitle");
			// Allocated from the reply length, so an empty array gives an empty list and a
			// non-null subjectTitles.
			subjectTitles = new String[subjectTitleArray.length()];

			for (int i = 0; i < subjectTitleArray.length(); i++) {
				JSONObject subjectTitleObject = subjectTitleArray
						.getJSONObject(i);
				subjectTitles[i] = subjectTitleObject.getString("subjectTitleC");
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_list_item_1, subjectTitles);
			subjectTitleList.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Mirrors fetchTeacherNames but stores into subjectTitlesJson and calls populateSubjectTitles.
	 */
	private void fetchSubjectTitles(String classID, String rowFor, String url) {
		class Loader extends AsyncTask<String, Void, String> {
			private Dialog loading;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading = ProgressDialog.show(getActivity(), "Please wait",
						"Loading...");
			}

			// First internal method calls for loading data from server
			@Override
			protected String doInBackground(String... param) {
				return request(param);
			}

			protected String request(String... params) {
				int bufferSize = 8;
				String result = null;
				InputStream inputStream = null;

				String classID = params[0];
				String rowFor = params[1];

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);
				// Form fields are ClassID then RowFor, both taken from the execute arguments.
				nameValuePairs.add(new BasicNameValuePair("ClassID", classID));

				nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
				try {
					String url1 = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url;
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost(url1);
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse httpresponse = httpClient.execute(httpPost);
					HttpEntity entity = httpresponse.getEntity();
					inputStream = entity.getContent();

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"), bufferSize);

					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					result = sb.toString();

				}

				catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (Exception e) {
					}
				}
				return result;
			}

			protected void onPostExecute(String result) {
				handleResponse(result);
			}

			/**
			 * Dismisses the progress dialog first so it closes on both the error and the success
			 * path.
			 */
			protected void handleResponse(String result) {
				loading.dismiss();
				if (result == null) {
					Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
					return;
				}
				subjectTitlesJson = result;
				populateSubjectTitles();

			}
		}

		Loader fetch = new Loader();
		fetch.execute(classID, rowFor);

	}
	
	//======== multi select functions ====================================================
	
	//loading all the teachers from Json object
		JSONArray teacherArray = null;
		String teachersJson;
		/**
		 * Appends one tuple per reply entry (teacherID as first, teacherName as second) to the
		 * list the teacher picker just reset.
		 */
		protected void populateTeachers()
		{		
			try {
			JSONObject teacherJsonObj = new JSONObject(teachersJson);

			teacherArray = teacherJsonObj.getJSONArray("resultTeacher");
			
			for (int i = 0; i<teacherArray.length(); i++)
			{
				JSONObject teacherObject = teacherArray.getJSONObject(i);
				String teacherId = teacherObject.getString("teacherID");
				String teacherName = teacherObject.getString("teacherName");
				Tuple teacherTuple = new Tuple();
				teacherTuple.setFirst(teacherId);
				teacherTuple.setSecond(teacherName);
				teacherItems.add(teacherTuple);
			}
			
			// The adapter owns the per-row checked states. Taking its list into teacherChecked
			// lets the picker's confirm button read the ticks the user made.
			final MultiSelectAdapter multiSelectAdapter = new MultiSelectAdapter(getActivity() ,teacherItems);
			// teacherListView must already point at the open picker's list, which the teacher
			// click handler sets before starting the fetch.
			teacherListView.setAdapter(multiSelectAdapter);
			teacherChecked = multiSelectAdapter.getCheckedStates();				
		
			} catch (JSONException e) {
				e.printStackTrace();
			}
						

		}
		
		/**
		 * Loads every teacher without a class filter. Only the row code is posted.
		 */
		private void fetchTeachers(String rowFor, String url)
		{			
			class Loader extends AsyncTask<String, Void, String> {
			private Dialog loading;
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loading = ProgressDialog.show( getActivity(), "Please wait", "Loading...");
			}

			//First internal method calls for loading data from server 
			@Override
			protected String doInBackground(String... param) {						
				return request(param);
			}
			
			protected void onPostExecute(String result) {
				handleResponse(result);
			}
			
			protected void handleResponse(String result)
			{
				loading.dismiss();
				if (result == null) {
					Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
					return;
				}
				// Stores the reply for populateTeachers, which reads it from this field.
				teachersJson = result;
				populateTeachers();
						
			}
			
			
			
			protected String request(String... params) {					 	
					int bufferSize = 8;
					String result = null;
					InputStream inputStream = null;			
					
					String rowFor = params[0];
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);
					nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
							
					try {				 				
						String url1 = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url;
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url1);
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));					
						HttpResponse httpresponse = httpClient.execute(httpPost);			 					
						HttpEntity entity = httpresponse.getEntity();
						inputStream = entity.getContent();
						
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"),bufferSize);
						
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line =reader.readLine()) !=null){
							sb.append(line + "\n");
						}
						result = sb.toString();
						
					}
					
					catch(ClientProtocolException e){
						e.printStackTrace();
						}
					catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					catch(IOException e){
						e.printStackTrace();
					}
					finally {
						try{
							if(inputStream != null)
							{
								inputStream.close();
							}
						}
						catch(Exception e)
						{}			
						}			
			        return result;
			}									
		}
					
		Loader fetch = new Loader();
		fetch.execute(rowFor);
			
		}
		
		
		
	// loading subjects from Json object
		
		JSONArray subjectArray = null;
		String subjectsJson;
	
		/**
		 * Same as populateTeachers but for subjects, using SubjectID as the tuple's first value
		 * and SubjectName as the second.
		 */
		protected void populateSubjects() {

			try {
				JSONObject subjectJsonObj = new JSONObject(subjectsJson);

				subjectArray = subjectJsonObj.getJSONArray("resultSubject");

				for (int i = 0; i < subjectArray.length(); i++) {
					JSONObject subjectObject = subjectArray.getJSONObject(i);
					String subjectId = subjectObject.getString("SubjectID");
					String subjectName = subjectObject.getString("SubjectName");
					Tuple subjectTuple = new Tuple();
					subjectTuple.setFirst(subjectId);
					subjectTuple.setSecond(subjectName);
					subjectItems.add(subjectTuple);
				}

				// The adapter is built over subjectItems, so its checked-state list has one entry
				// per subject in the same order.
				final MultiSelectAdapter multiSelectAdapter = new MultiSelectAdapter( getActivity(), subjectItems);
				subjectListView.setAdapter(multiSelectAdapter);
				subjectChecked = multiSelectAdapter.getCheckedStates();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Loads all subjects for the subject picker. Only the row code is posted.
		 */
		private void fetchSubjects(String rowFor, String url) {
			class Loader extends AsyncTask<String, Void, String> {
				private Dialog loading;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loading = ProgressDialog.show( getActivity(), "Please wait", "Loading...");
				}

				// First internal method calls for loading data from server
				@Override
				protected String doInBackground(String... param) {
					return request(param);
				}

				protected void onPostExecute(String result) {
					handleResponse(result);
				}

				protected String request(String... params) {
					int bufferSize = 8;
					String result = null;
					InputStream inputStream = null;

					String rowFor = params[0];
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							1);
					nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
					try {
						String url1 = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url;
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url1);
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
						HttpResponse httpresponse = httpClient.execute(httpPost);
						HttpEntity entity = httpresponse.getEntity();
						inputStream = entity.getContent();

						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream, "UTF-8"), bufferSize);

						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						result = sb.toString();

					}

					catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} catch (Exception e) {
						}
					}
					return result;
				}

				protected void handleResponse(String result) {
					loading.dismiss();
					if (result == null) {
						Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
						return;
					}
					// Stored for populateSubjects, which reads the field instead of a parameter.
					subjectsJson = result;
					populateSubjects();
				}
			}

			Loader fetch = new Loader();
			fetch.execute(rowFor);

		}
		
		/**
		 * Posts the class JSON with a row code and shows the server's text reply as a toast.
		 * Nothing on screen is reloaded afterwards.
		 */
		private void submitClassData(String json, String rowFor, String url)

		{				
			class Loader extends AsyncTask<String,Void,String>
			{
				private Dialog loading;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					loading = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
				}

				//First internal method calls for loading data from server 
				@Override
				protected String doInBackground(String... param) {						
					return request(param);
				}
				
				protected void onPostExecute(String result) {
					showMessage(result);
				}
				
				protected void showMessage(String result)
				{
					loading.dismiss();
					if (result == null) {
						Toast.makeText(getActivity(), ""+getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
						return;
					}
					// Trimming removes the trailing newline added by the read loop, along with any
					// other surrounding whitespace.
					result=result.trim();
					Toast.makeText(getActivity(), ""+ result , Toast.LENGTH_LONG).show();
					
				}
						
				protected String request(String... params)
				{
					int bufferSize = 8;
					String result = null;
					InputStream inputStream = null;
					
					String json= params[0];
					String rowFor = params[1];
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				
						// The whole payload travels as a single form field named JSON next to
						// RowFor.
						nameValuePairs.add(new BasicNameValuePair("JSON",json));
						
						nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
						
					try{
				
						String url1 = "https://" + MainActivity.domain + "/advsanaa/schoolphp/" + url;				
						HttpClient httpClient = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(url1);
						// Form-encodes in UTF-8 so non-ASCII class names keep their characters in
						// the request body.
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
						HttpResponse httpresponse = httpClient.execute(httpPost);
						HttpEntity entity = httpresponse.getEntity();
						inputStream = entity.getContent();		
						
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"),bufferSize);
						
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line =reader.readLine()) !=null){
							sb.append(line + "\n");
						}
						result = sb.toString();
											
					}

					catch(ClientProtocolException e){
						e.printStackTrace();
						}
					catch(UnsupportedEncodingException e){
						e.printStackTrace();
					}
					catch(IOException e){
						e.printStackTrace();
					}
					finally {
						try{
							if(inputStream != null)
							{
								inputStream.close();
							}
						}
						catch(Exception e)
						{}			
						}			
			        return result;
				}

					
			}
			// Arguments are given as json then rowFor, matching params[0] and params[1] in
			// request.
			Loader submit = new Loader();
			submit.execute( json, rowFor);
		}

}

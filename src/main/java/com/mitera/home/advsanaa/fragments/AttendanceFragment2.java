/*
 * Shows one class's students for a given date, lets the teacher set each student's attendance
 * status, and posts the result to the server. onCreateView reads the date and class from the
 * fragment arguments, wires four select-all buttons and a save button, then starts loadStudents.
 * The background task in loadStudents hands the response text to populateStudents through the
 * shared response field. populateStudents fills the shared students list and creates the
 * TeacherAttendanceAdapter, and each select-all button replaces that adapter with one whose
 * statuses list holds the same code for every student. Saving reads the adapter's answers, builds
 * a JSON array and, after checks for unmarked and absent students, sends it with saveAttendance.
 */
package com.mitera.home.advsanaa.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitera.home.advsanaa.R;
import com.mitera.home.advsanaa.activity.MainActivity;
import com.mitera.home.advsanaa.adapter2.Notice;
import com.mitera.home.advsanaa.adapter2.TeacherAttendanceAdapter;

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
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, the student list and the adapter live in fields so the click handlers, background tasks
 * and populateStudents all work on the same objects.
 */
public class AttendanceFragment2 extends android.support.v4.app.Fragment {
	// Universal //
	String response;
	/**
	 * Holds the "result" array from the last parsed load response.
	 */
	JSONArray resultArray = null;
	private SharedPreferences prefs;
	Activity activity;
	String errorMessage;
	// Specific //
	View rootView;
	ListView listPresence;
	/**
	 * Index-aligned with the adapter rows: position j here is the student whose answer sits at
	 * position j of the adapter's answers, which the save handler relies on.
	 */
	private ArrayList<Notice> students;
	Notice student;
	/**
	 * One status code per student; the select-all buttons fill it with "1", "0", "2" or "3" before
	 * building a new adapter.
	 */
	ArrayList<String> statuses;
	TeacherAttendanceAdapter attendanceAdapter;
	Button saveButton;
	/**
	 * Both date and classId come from the fragment arguments and are copied into every saved
	 * record.
	 */
	private String date;
	String classId;
	TextView dateText;

	Button selectAllAttendanceButton;
	Button selectAllAbsenceButton;
	Button selectAllDelayButton;
	Button selectAllExcusedDelayButton;

	// Which bulk selection is active; handed to the adapter
	private int notAttemptedFlag = 1;
	/**
	 * Each select-all button sets exactly one of the five flags to 1 and the rest to 0; until one
	 * is pressed, only notAttemptedFlag is 1.
	 */
	private int attendFlag = 0;
	private int absenceFlag = 0;
	private int delayFlag = 0;
	private int excusedDelayFlag = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_list_attendence, container, false);

		listPresence = (ListView) rootView.findViewById(R.id.listView_presence);
		saveButton = (Button) rootView.findViewById(R.id.btn_saveAttendence);
		// The branch name sent with both requests comes from this preferences file; an empty
		// string is sent when it was never stored.
		prefs = getContext().getSharedPreferences("loginAndLogout", Context.MODE_PRIVATE);

		selectAllAttendanceButton = (Button) rootView.findViewById(R.id.btn_selectAllAttendance);

		selectAllAbsenceButton = (Button) rootView.findViewById(R.id.btn_selectAllAbsence);

		selectAllDelayButton = (Button) rootView.findViewById(R.id.btn_selectAllDelay);

		selectAllExcusedDelayButton = (Button) rootView.findViewById(R.id.btn_selectAllExcusedDelay);

		selectAllAttendanceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a fresh list and then a new adapter rather than editing the old ones, so
				// every row gets code "1"; with 30 students the list holds thirty "1" entries.
				statuses = new ArrayList<String>();
				for (int j = 0; j < students.size(); j++) {
					statuses.add("1");
				}
				notAttemptedFlag = 0;
				attendFlag = 1;
				absenceFlag = 0;
				delayFlag = 0;
				excusedDelayFlag = 0;
				attendanceAdapter = new TeacherAttendanceAdapter(getActivity(), students, statuses, notAttemptedFlag, attendFlag,
						absenceFlag, delayFlag, excusedDelayFlag);
				listPresence.setAdapter(attendanceAdapter);
			}
		});
		selectAllAbsenceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern as the attendance button, with code "0" for absence.
				statuses = new ArrayList<String>();
				for (int j = 0; j < students.size(); j++) {
					statuses.add("0");
				}
				notAttemptedFlag = 0;
				attendFlag = 0;
				absenceFlag = 1;
				delayFlag = 0;
				excusedDelayFlag = 0;
				attendanceAdapter = new TeacherAttendanceAdapter(getActivity(), students, statuses, notAttemptedFlag, attendFlag,
						absenceFlag, delayFlag, excusedDelayFlag);
				listPresence.setAdapter(attendanceAdapter);
			}
		});
		selectAllDelayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern, with code "2" for delay.
				statuses = new ArrayList<String>();
				for (int j = 0; j < students.size(); j++) {
					statuses.add("2");
				}
				notAttemptedFlag = 0;
				attendFlag = 0;
				absenceFlag = 0;
				delayFlag = 1;
				excusedDelayFlag = 0;
				attendanceAdapter = new TeacherAttendanceAdapter(getActivity(), students, statuses, notAttemptedFlag, attendFlag,
						absenceFlag, delayFlag, excusedDelayFlag);
				listPresence.setAdapter(attendanceAdapter);
			}
		});
		selectAllExcusedDelayButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern, with code "3" for excused delay.
				statuses = new ArrayList<String>();
				for (int j = 0; j < students.size(); j++) {
					statuses.add("3");
				}
				notAttemptedFlag = 0;
				attendFlag = 0;
				absenceFlag = 0;
				delayFlag = 0;
				excusedDelayFlag = 1;
				attendanceAdapter = new TeacherAttendanceAdapter(getActivity(), students, statuses, notAttemptedFlag, attendFlag,
						absenceFlag, delayFlag, excusedDelayFlag);
				listPresence.setAdapter(attendanceAdapter);
			}
		});

		dateText = (TextView) rootView.findViewById(R.id.txt_date);
		// Created after the listeners are set but before any click can arrive, since clicks come
		// only once the view is returned; populateStudents later appends to this same list.
		students = new ArrayList<Notice>();

		// The fragment must be created with arguments holding "Date" and "ClassID"; with no
		// arguments, getArguments returns null and the next line throws.
		Bundle bundle = this.getArguments();
		date = bundle.getString("Date");
		classId = bundle.getString("ClassID");
		dateText.setText(date);

		// Kept for the background tasks, which read string resources through it when a request
		// fails.
		activity = (Activity) getContext();
		// Starts the asynchronous load; the list stays empty until the response is parsed on the
		// UI thread.
		loadStudents(classId, "31S", prefs.getString("BranchName", ""), "Select.php");
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing can be saved until the load or a select-all button has produced an
				// adapter.
				if (attendanceAdapter == null)
					return;
				String checked = "";
				final List<String> checkedNames = new ArrayList<String>();
				statuses = new ArrayList<String>();
				ArrayList<String> users = new ArrayList<String>();
				ArrayList<String> absenceStudents = new ArrayList<String>();
				// Status "0" marks an absence, and those names are collected for the confirmation
				// dialog. The adapter's answers list must hold an entry for each row, or get(j)
				// throws.
				for (int j = 0; j < attendanceAdapter.getCount(); j++) {
					if (attendanceAdapter.getAnswers().get(j).matches("0")) {
						absenceStudents.add(attendanceAdapter.getTeacher(j).getSubtitle());
					}
				}

				JSONArray jArray = new JSONArray();
				final JSONObject jsonObj = new JSONObject();
				try {
					// A row still answered "Not Attempted" sets checked to "yes" and adds its
					// name, yet every row still gets a record. Each record has ClassID,
					// DateAttend, StudentID (the id from the load) and Status, collected under the
					// "Attend" key.
					for (int j = 0; j < attendanceAdapter.getCount(); j++) {
						if (attendanceAdapter.getAnswers().get(j).matches("Not Attempted")) {
							checked = "yes";
							checkedNames.add(students.get(j).getSubtitle());
						}

						JSONObject jsonObj2 = new JSONObject();
						jsonObj2.put("ClassID", classId);
						jsonObj2.put("DateAttend", date);
						jsonObj2.put("StudentID", students.get(j).getTitle());
						jsonObj2.put("Status", attendanceAdapter.getAnswers().get(j));
						jArray.put(jsonObj2);
					}
					jsonObj.put("Attend", jArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// checked is only ever "" or "yes", so this branch runs whenever at least one
				// student is absent. Example: answers "1", "0", "Not Attempted" give one absent
				// name and checked "yes", so the dialog lists the second student.
				if ((absenceStudents.size() > 0) && (checked == "yes") || (absenceStudents.size() > 0) && (checked == "")) {
					// The dialog is created first and then given a custom body and title, so the
					// buttons inside the body can dismiss it.
					final android.support.v7.app.AlertDialog builder = new android.support.v7.app.AlertDialog.Builder(getContext())
							.create();
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(
							R.layout.dialog_absence,
							null);
					builder.setView(layout);
					TextView header = new TextView(getContext());
					header.setText(R.string.QuestionAbsenceStudents);
					header.setBackgroundColor(Color.DKGRAY);
					header.setPadding(10, 10, 10, 10);
					header.setGravity(Gravity.CENTER);
					header.setTextColor(Color.WHITE);
					header.setTextSize(20);
					builder.setCustomTitle(header);
					ListView results = (ListView) layout.findViewById(R.id.listView1);
					results.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
							absenceStudents));
					Button buttonSelect = (Button) layout.findViewById(R.id.btn_Select);
					Button buttonClose = (Button) layout.findViewById(R.id.btn_Close);
					// Copied into a final local so the inner listener can read it.
					final String flag = checked;
					buttonSelect.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With unmarked rows, confirming shows their names instead of saving;
							// in the example above, the toast shows the Checked string followed by
							// a line with the third student's name. Only when every row is marked
							// does confirming post the JSON.
							if (flag == "yes") {
								String list = "";
								for (int c = 0; c < checkedNames.size(); c++) {
									list += "\n" + checkedNames.get(c);
								}
								Toast.makeText(getActivity(),
										getString(R.string.Checked)
										+ list, Toast.LENGTH_LONG).show();
								builder.dismiss();
							} else {
								saveAttendance(jsonObj.toString(), "1I", prefs.getString("BranchName", ""),
										"Insert.php");
								builder.dismiss();
							}
							builder.dismiss();
						}

					});
					buttonClose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							builder.dismiss();
						}

					});
					builder.show();

				} else {
					// With no absences, the data is saved directly, unless some rows are still
					// unmarked; in that case only the toast naming them appears.
					if (absenceStudents.size() == 0) {
						if (checked == "yes") {
							String list = "";
							for (int c = 0; c < checkedNames.size(); c++) {
								list += "\n" + checkedNames.get(c);
							}
							Toast.makeText(getActivity(), getString(R.string.Checked)
									+ list, Toast.LENGTH_LONG).show();
						} else {
							saveAttendance(jsonObj.toString(), "1I", prefs.getString("BranchName", ""),
									"Insert.php");
						}
					}
				}
			}
		});

		return rootView;
	}

	/**
	 * Expects a body like {"result":[{"id":..., "fullName":...}]}; each entry becomes a Notice
	 * with the id as title and the full name as subtitle, appended to students. The adapter then
	 * starts with an empty statuses list and the current flags. A malformed body or missing key
	 * stops parsing at that entry, keeps earlier entries in students, and creates no adapter here.
	 */
	protected void populateStudents() {
		String studentId, fullName;
		try {
			JSONObject jsonObject = new JSONObject(response);
			resultArray = jsonObject.getJSONArray("result");
			for (int i = 0; i < resultArray.length(); i++) {
				JSONObject c = resultArray.getJSONObject(i);
				studentId = c.getString("id");
				fullName = c.getString("fullName");
				student = new Notice();
				student.setTitle(studentId);
				student.setSubtitle(fullName);
				students.add(student);
			}
			statuses = new ArrayList<String>();
			attendanceAdapter = new TeacherAttendanceAdapter(getActivity(), students, statuses, notAttemptedFlag, attendFlag,
					absenceFlag, delayFlag, excusedDelayFlag);
			listPresence.setAdapter(attendanceAdapter);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts ClassID, RowFor and BranchName as a form to the given PHP file under
	 * MainActivity.domain. The body comes back as a string on the UI thread. A null result means
	 * the request or read failed, and only a network-error toast is shown; otherwise the body is
	 * stored in response and parsed.
	 */
	private void loadStudents(String classId, String rowFor, String branchName, final String phpFile) {
		class GetStudents extends AsyncTask<String, Void, String> {
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					// A failure to show the progress dialog is ignored, so the load still runs.
					dialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
				} catch (Exception e) {
				}
			}

			@Override
			protected void onPostExecute(String result) {
				dialog.dismiss();
				if (result == null) {
					Toast.makeText(getContext(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
					return;
				}
				response = result;
				populateStudents();
			}

			@Override
			protected String doInBackground(String... params) {
				String res = null;
				String classId = params[0];
				String rowFor = params[1];
				String branchName = params[2];

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("ClassID", classId));
				nameValuePairs.add(new BasicNameValuePair("RowFor", rowFor));
				nameValuePairs.add(new BasicNameValuePair("BranchName", branchName));
				InputStream is = null;
				// Any exception here leaves is null, so the finally block reads nothing, res stays
				// null, and onPostExecute shows the network error.
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity entity = response.getEntity();
					is = entity.getContent();
				} catch (RuntimeException e) {
					errorMessage = activity.getResources().getString(R.string.NetworkError);

				} catch (HttpHostConnectException servOffline) {
					errorMessage = activity.getResources().getString(R.string.NetworkError);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
				} finally {
					try {
						if (is != null) {
							// Each line is re-joined with a newline, so the returned text ends
							// with one.
							BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							res = sb.toString();
						}
					} catch (RuntimeException e) {
						errorMessage = activity.getResources().getString(R.string.NetworkError);

					} catch (HttpHostConnectException servOffline) {
						errorMessage = activity.getResources().getString(R.string.NetworkError);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
					// Closed in its own try so a close failure cannot change the result already
					// built.
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception squish) {
					}
				}
				return res;
			}
		}
		GetStudents g = new GetStudents();
		// The parameters go in this order because doInBackground reads them by index 0 to 2;
		// phpFile is captured from the enclosing method instead.
		g.execute(new String[] { classId, rowFor, branchName });
	}

	/**
	 * Uses the same request-and-read flow as loadStudents, but the form carries the attendance
	 * JSON in the "JSON" field. The server's reply is shown as a toast, and a null reply shows the
	 * network-error string.
	 */
	private void saveAttendance(String json, String rowFor, String branchName, final String phpFile) {
		class CreatePromotion extends AsyncTask<String, Void, String> {
			private Dialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {
					dialog = ProgressDialog.show(getActivity(), "Please wait", "Loading...");
				} catch (Exception e) {
				}
			}

			@Override
			protected void onPostExecute(String results) {
				dialog.dismiss();
				if (results != null) {
					// Trimming drops the trailing newline added while reading, plus any
					// surrounding whitespace in the reply.
					results = results.trim();
					Toast.makeText(getActivity(), "" + results, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.NetworkError), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String res = null;
				String json = params[0];
				String rowFor = params[1];
				String branchName = params[2];
				List<NameValuePair> nameValuePairsz = new ArrayList<NameValuePair>(1);
				nameValuePairsz.add(new BasicNameValuePair("JSON", json));
				nameValuePairsz.add(new BasicNameValuePair("RowFor", rowFor));
				nameValuePairsz.add(new BasicNameValuePair("BranchName", branchName));
				InputStream is = null;
				try {
					HttpClient httpclientForChecking = new DefaultHttpClient();
					HttpPost httppostForChecking = new HttpPost("https://" + MainActivity.domain + "/advsanaa/schoolphp/" + phpFile);
					// Form fields are encoded as UTF-8 here, unlike the load request, which uses
					// the entity's default charset.
					httppostForChecking.setEntity(new UrlEncodedFormEntity(nameValuePairsz, HTTP.UTF_8));
					HttpResponse responseForChecking = httpclientForChecking.execute(httppostForChecking);
					HttpEntity entity = responseForChecking.getEntity();
					is = entity.getContent();
				} catch (RuntimeException e) {
					errorMessage = activity.getResources().getString(R.string.NetworkError);

				} catch (HttpHostConnectException servOffline) {
					errorMessage = activity.getResources().getString(R.string.NetworkError);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
				} finally {
					try {
						if (is != null) {
							BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							res = sb.toString();
						}
					} catch (RuntimeException e) {
						errorMessage = activity.getResources().getString(R.string.NetworkError);

					} catch (HttpHostConnectException servOffline) {
						errorMessage = activity.getResources().getString(R.string.NetworkError);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
					}
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception squish) {
					}
				}
				return res;
			}
		}
		CreatePromotion p = new CreatePromotion();
		p.execute(new String[] { json, rowFor, branchName });
	}
}

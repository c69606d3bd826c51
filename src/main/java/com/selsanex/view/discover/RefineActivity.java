/*
 * Builds the refine screen for a result list from the BCField list handed over through
 * navigationManager, indexed by field id. It shows the filters already applied as removable rows,
 * four dropdowns (format, availability, audience, newly acquired) and tappable options that open
 * RefineListActivity. Lookup maps for branches, formats, audience and acquisition periods turn raw
 * filter values into display text through getFormattedFilterValue. Picking a dropdown value or
 * deleting an applied filter changes refineManager's filter list, starts the activity returned by
 * refineManager.getRefineActivity() and finishes this one. onCreate fills the maps before it
 * builds any spinner or option, since both read refineMap and the label maps.
 */
package com.selsanex.view.discover;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selsanex.R;
import com.selsanex.api.BCBranchInfo;
import com.selsanex.api.BCField;
import com.selsanex.api.BCFilter;
import com.selsanex.api.Format;
import com.selsanex.manager.ApplicationManager;
import com.selsanex.manager.RefineManager.RefineFilter;
import com.selsanex.view.DefaultMenuActivity;
import com.selsanex.view.search.EbooksAndAudiobooksActivity;
import com.selsanex.view.widget.TextHeader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RefineActivity extends DefaultMenuActivity implements OnClickListener, OnItemSelectedListener {

	/**
	 * Keyed by field id; a field missing from the current results gives null here, and that null
	 * hides the matching spinner or option in onCreate.
	 */
	private Map<String, BCField> fieldsMap = new HashMap<String, BCField>();
	private Map<String, String> branchesMap = new HashMap<String, String>();
	private Map<String, String> formatsMap = new HashMap<String, String>();
	private Map<String, String> audienceMap = new HashMap<String, String>();
	private Map<String, String> acquiredMap = new HashMap<String, String>();
	/**
	 * Field id to the value already applied for it; if two applied filters share a field id, the
	 * later one overwrites the earlier.
	 */
	private Map<String, String> refineMap = new HashMap<String, String>();

	/**
	 * True when the result screen is EbooksAndAudiobooksActivity, in which case every return to it
	 * passes the extra "a".
	 */
	private boolean isEbooksOnly = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TextHeader textHeader = new TextHeader(this);
		textHeader.setCaption(R.string.refine);

		// initRefineSpinner never sets visibility, so the availability spinner stays hidden in
		// single-library mode even when a STATUS field is present.
		if (getResources().getBoolean(R.bool.single_library)) {
			findViewById(R.id.availability_spinner).setVisibility(View.GONE);
		}

		// The shared object left by the previous screen must be a List of BCField; any other type
		// fails this cast.
		@SuppressWarnings("unchecked")
		List<BCField> fields = (List<BCField>) navigationManager.getSharedObject();
		for (BCField field : fields) {
			fieldsMap.put(field.getFieldId(), field);
		}

		for (BCBranchInfo branch : applicationManager.getAllBranches()) {
			branchesMap.put(branch.getId(), branch.getName());
		}

		for (Format format : Format.values()) {
			// Maps each format code to the enum's toString text, used as the label for FORMAT
			// values.
			formatsMap.put(format.getCode(), format.toString());
		}

		List<RefineFilter> refineFilters = refineManager.getRefineFilters();

		for (RefineFilter filter : refineFilters) {
			refineMap.put(filter.fieldId, filter.filterValue);
		}

		// Raw audience values to localized labels; an audience value not listed here falls back to
		// the raw value in getFormattedFilterValue.
		audienceMap.put("adult", getString(R.string.adult));
		audienceMap.put("juvenile", getString(R.string.children));
		audienceMap.put("teen", getString(R.string.teen));
		audienceMap.put("undetermined", getString(R.string.undetermined));

		String pastNDays = getString(R.string.past_n_days);
		String overNDays = getString(R.string.over_n_days);


		// Several codes share one label, e.g. PAST_7_DAYS and NEW_LAST_WEEK both get the past-days
		// pattern formatted with 7.
		acquiredMap.put("PAST_7_DAYS", MessageFormat.format(pastNDays, 7));
		acquiredMap.put("NEW_LAST_WEEK", MessageFormat.format(pastNDays, 7));

		acquiredMap.put("PAST_30_DAYS", MessageFormat.format(pastNDays, 30));
		acquiredMap.put("NEW_LAST_MONTH", MessageFormat.format(pastNDays, 30));

		acquiredMap.put("PAST_60_DAYS", MessageFormat.format(pastNDays, 60));
		acquiredMap.put("PAST_90_DAYS", MessageFormat.format(pastNDays, 90));

		acquiredMap.put("PAST_180_DAYS", MessageFormat.format(pastNDays, 180));
		acquiredMap.put("NEW_LAST_SIX_MONTHS", MessageFormat.format(pastNDays, 180));

		// Both older-than codes use the over-days pattern with 180, so they show the same text.
		acquiredMap.put("OLDER_THAN_6_MONTHS", MessageFormat.format(overNDays, 180));
		acquiredMap.put("OLDER_THAN_180_DAYS", MessageFormat.format(overNDays, 180));

		// The block stays hidden unless at least one row survives the skip rules below.
		if (refineFilters.size() > 0) {
			View filterBlock = findViewById(R.id.refine_filter_block);
			LinearLayout filterListContainer = (LinearLayout) findViewById(R.id.refine_filter_list);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			int shownFilterCount = 0;

			for (Iterator<RefineFilter> iter = refineFilters.iterator(); iter.hasNext();) {
				RefineFilter filter = iter.next();

				// skip the language filter when a primary language is set, and the ebook format filter on the ebooks screen
				if ((BCField.LANGUAGE.equals(filter.fieldId) && refineMap.containsKey(BCField.PRIMARY_LANGUAGE))
					||(BCField.FORMAT.equals(filter.fieldId) && "EBOOK".equals(filter.filterValue) && refineManager.getRefineActivity() instanceof EbooksAndAudiobooksActivity)) {
					continue;
				}

				// A 1-pixel divider goes before every row except the first shown one, so skipped
				// filters leave no stray dividers.
				if (shownFilterCount > 0) {
					View devider = new View(RefineActivity.this);
					devider.setBackgroundColor(getResources().getColor(R.color.gray_border));
					filterListContainer.addView(devider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				}

				shownFilterCount++;

				View view = inflater.inflate(R.layout.refine_filter_item, null);
                
                TextView filterName = (TextView) view.findViewById(R.id.refine_filter_name);
                String filterValue = getFormattedFilterValue(filter.fieldId, filter.filterValue);
				filterName.setText(filterValue);
				
				ImageButton deleteButton = (ImageButton) view.findViewById(R.id.refine_button_delete);
				// The filter travels on the button's tag so the click handler removes exactly the
				// filter this row shows.
				deleteButton.setTag(filter);
				deleteButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						RefineFilter filter = (RefineFilter) v.getTag();
						refineManager.getRefineFilters().remove(filter);

						if (isEbooksOnly) {
							// Deleting restarts the result screen with the reduced filter list,
							// then closes this screen.
							navigationManager.startActivity(RefineActivity.this, refineManager.getRefineActivity().getClass(), "a");
						} else {
							navigationManager.startActivity(RefineActivity.this, refineManager.getRefineActivity().getClass());
						}

						RefineActivity.this.finish();
					}
				});

				filterListContainer.addView(view);

			}
			
			if (shownFilterCount > 0) {
				filterBlock.setVisibility(View.VISIBLE);
			}
		}

		// Each dropdown is built only when the current results include its field; otherwise the
		// spinner is hidden.
		BCField field = fieldsMap.get(BCField.FORMAT);
		if (field != null) {
			initRefineSpinner(R.id.format_spinner, R.string.refine_format, field);
		} else {
			findViewById(R.id.format_spinner).setVisibility(View.GONE);
		}

		field = fieldsMap.get(BCField.STATUS);
		if (field != null) {
			initRefineSpinner(R.id.availability_spinner, R.string.refine_availability, field);
		} else {
			findViewById(R.id.availability_spinner).setVisibility(View.GONE);
		}

		field = fieldsMap.get(BCField.AUDIENCE);
		if (field != null) {
			initRefineSpinner(R.id.audience_spinner, R.string.refine_audience, field);
		} else {
			findViewById(R.id.audience_spinner).setVisibility(View.GONE);
		}

		field = fieldsMap.get(BCField.NEWLY_ACQUIRED);
		if (field != null) {
			initRefineSpinner(R.id.acquired_spinner, R.string.refine_acquired, field);
		} else {
			findViewById(R.id.acquired_spinner).setVisibility(View.GONE);
		}
		
		// initRefineOption hides an option again when it has nothing useful to offer, so a present
		// field may still end up hidden.
		if (fieldsMap.get(BCField.CIRC) != null) initRefineOption(R.id.circ_option, R.string.items_i_can, fieldsMap.get(BCField.CIRC));
		if (fieldsMap.get(BCField.TOPIC_HEADINGS) != null) initRefineOption(R.id.topic_option, R.string.topic, fieldsMap.get(BCField.TOPIC_HEADINGS));
		if (fieldsMap.get(BCField.FICTION_TYPE) != null) initRefineOption(R.id.content_option, R.string.content, fieldsMap.get(BCField.FICTION_TYPE));
		if (fieldsMap.get(BCField.GENRE_HEADINGS) != null) initRefineOption(R.id.form_genre_option, R.string.form_genre, fieldsMap.get(BCField.GENRE_HEADINGS));
		if (fieldsMap.get(BCField.LANGUAGE) != null) initRefineOption(R.id.language_option, R.string.language, fieldsMap.get(BCField.LANGUAGE));
		if (fieldsMap.get(BCField.PUBLISHED_DATE) != null) initRefineOption(R.id.published_date_option, R.string.published_date, fieldsMap.get(BCField.PUBLISHED_DATE));
		if (fieldsMap.get(BCField.GEO_HEADINGS) != null) initRefineOption(R.id.region_option, R.string.region, fieldsMap.get(BCField.GEO_HEADINGS));
		if (fieldsMap.get(BCField.AUTHOR) != null) initRefineOption(R.id.author_option, R.string.author, fieldsMap.get(BCField.AUTHOR));

		if (fieldsMap.get(BCField.TAG_GENRE) != null) initRefineOption(R.id.tag_genre_option, R.string.tag_genre, fieldsMap.get(BCField.TAG_GENRE));
		if (fieldsMap.get(BCField.TAG_TONE) != null) initRefineOption(R.id.tag_tone_option, R.string.tag_tone, fieldsMap.get(BCField.TAG_TONE));
		if (fieldsMap.get(BCField.TAG_ABOUT) != null) initRefineOption(R.id.tag_theme_option, R.string.tag_theme, fieldsMap.get(BCField.TAG_ABOUT));

		// Assigned last, but only read in listeners and onBackPressed, which run after onCreate
		// returns.
		isEbooksOnly = (refineManager.getRefineActivity() instanceof EbooksAndAudiobooksActivity); 
	}
	
	/**
	 * Fills a spinner in one of two modes. If the field already has an applied value, the list
	 * holds just that value and the spinner is disabled. Otherwise it lists every value as "label
	 * (count)" with a prompt at index 0 when there are zero or several values. With three values
	 * the list has four entries and position 2 maps to filters.get(1). With one value there is no
	 * prompt and the spinner is disabled. With none, only the prompt shows, disabled.
	 */
	public void initRefineSpinner(int spinnerId, int emptyTextId, BCField field) {
		List<BCFilter> filters = field.getFilters();
		List<String> spinnerList = new ArrayList<String>();
		
		Spinner spinner = (Spinner) findViewById(spinnerId);
		
		if (refineMap.containsKey(field.getFieldId())) {
			String fieldId = field.getFieldId();
			
			for (BCFilter filter : filters) {
				Log.d("initSpinner", filter.getValue() + "");
				// Stops at the first filter equal to the applied value; if none matches, the list
				// stays empty.
				if (filter.getValue().equals(refineMap.get(fieldId))) {
					String formattedValue = getFormattedFilterValue(fieldId, filter.getValue());
					if (formattedValue != null) {
						// The "#" pattern prints the count without grouping, e.g. 1234 shows as
						// "(1234)" rather than "(1,234)".
						spinnerList.add(MessageFormat.format("{0} ({1,number,#})", 
								formattedValue, 
								filter.getCount()));
					}
					break;
				}
			}
			
			// No listener is attached in this branch, so the applied value cannot be changed from
			// this spinner.
			spinner.setEnabled(false);
		} else {
			for (BCFilter filter : filters) {
				String formattedValue = getFormattedFilterValue(field.getFieldId(), filter.getValue());
				if (formattedValue != null) {
					spinnerList.add(MessageFormat.format("{0} ({1,number,#})", 
							formattedValue, 
							filter.getCount()));
				}
			}
			
			// The prompt at index 0 is the entry onItemSelected ignores; a single value gets no
			// prompt because there is no choice to make.
			if (spinnerList.size() != 1) {
				spinnerList.add(0, getString(emptyTextId));
			}
			
			if (spinnerList.size() > 1) {
				// The field id on the tag tells onItemSelected which field this spinner belongs
				// to.
				spinner.setTag(field.getFieldId());
				spinner.setOnItemSelectedListener(this);
			} else {
				spinner.setEnabled(false);
			}
		}
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Shows an option row only when picking from it could change the results. It stays hidden when
	 * the field has no values, when its only value is already applied, or for LANGUAGE while a
	 * primary-language filter is applied. The label is "by" plus the lower-cased name, except for
	 * items_i_can, whose text is kept as is.
	 */
	public void initRefineOption(int viewId, int textId, BCField field) {
		FrameLayout layout = (FrameLayout) findViewById(viewId);
		layout.setVisibility(View.GONE);
		
		String fieldId = field.getFieldId();
		List<BCFilter> filters = field.getFilters();
		if (filters.size() == 0 ||
				(filters.size() == 1 && filters.get(0).getValue().equals(refineMap.get(fieldId)) == true) ||
				(BCField.LANGUAGE.equals(fieldId) && refineMap.containsKey(BCField.PRIMARY_LANGUAGE))) {
			return;
		}		

		layout.setVisibility(View.VISIBLE);
		layout.setOnClickListener(this);
		
		StringBuilder text = new StringBuilder(getString(R.string.by));
		text.append(" ");
		
		if (R.string.items_i_can == textId) {
			text.append(getString(textId));
		} else {
			// Lower-casing uses the device locale, so the result follows the user's language
			// rules.
			text.append(getString(textId).toLowerCase(Locale.getDefault()));
		}
		
		// The option layout's first child must be the TextView that receives the label.
		TextView textView = (TextView) layout.getChildAt(0);
		textView.setText(text.toString());
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, the result screen is started again and this one
		// finished, as in every other exit.
		super.onBackPressed();
		if (isEbooksOnly) {
			navigationManager.startActivity(this, refineManager.getRefineActivity().getClass(), "a");
		} else {
			navigationManager.startActivity(this, refineManager.getRefineActivity().getClass());
		}
		finish();
	}
	
	@Override
	public void onClick(View v) {
		RefineListData data = new RefineListData();
		
		switch (v.getId()) {
			case R.id.circ_option:
				data.textResId = R.string.items_i_can;
				data.fields.add(fieldsMap.get(BCField.CIRC));
				break;
			case R.id.topic_option:
				data.textResId = R.string.topic;
				data.fields.add(fieldsMap.get(BCField.TOPIC_HEADINGS));
				break;
			case R.id.content_option:
				data.textResId = R.string.content;
				data.fields.add(fieldsMap.get(BCField.FICTION_TYPE));
				break;
			case R.id.form_genre_option:
				data.textResId = R.string.form_genre;
				data.fields.add(fieldsMap.get(BCField.GENRE_HEADINGS));
				break;				
			case R.id.language_option:
				data.textResId = R.string.language;
				data.fields.add(fieldsMap.get(BCField.LANGUAGE));
				data.fields.add(fieldsMap.get(BCField.PRIMARY_LANGUAGE));
				break;
			case R.id.published_date_option:
				data.textResId = R.string.published_date;
				data.fields.add(fieldsMap.get(BCField.PUBLISHED_DATE));
				break;
			case R.id.region_option:
				data.textResId = R.string.region;
				data.fields.add(fieldsMap.get(BCField.GEO_HEADINGS));
				break;
			case R.id.author_option:
				data.textResId = R.string.author;
				data.fields.add(fieldsMap.get(BCField.AUTHOR));
				break;
			case R.id.tag_genre_option:
				data.textResId = R.string.tag_genre;
				data.fields.add(fieldsMap.get(BCField.TAG_GENRE));
				break;
			case R.id.tag_tone_option:
				data.textResId = R.string.tag_tone;
				data.fields.add(fieldsMap.get(BCField.TAG_TONE));
				break;
			case R.id.tag_theme_option:
				data.textResId = R.string.tag_theme;
				data.fields.add(fieldsMap.get(BCField.TAG_ABOUT));
				break;
		}
		
		// The data goes to RefineListActivity as its shared object.
		navigationManager.startActivity(this, RefineListActivity.class, data);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the prompt, which is also the position a spinner reports when it first
		// lays out, so this stops navigation on screen open.
		if (position == 0) return;
		
		String fieldId = (String) parent.getTag();
		
		BCField field = fieldsMap.get(fieldId);
		List<BCFilter> filters = field.getFilters();
		
		// Subtract one for the prompt at index 0.
		BCFilter filter = filters.get(position - 1);
		
		RefineFilter refineFilter = new RefineFilter();
		refineFilter.fieldId = fieldId;
		refineFilter.filterValue = filter.getValue();
		// The display text is kept with the filter so the applied-filter rows can show it without
		// the lookup maps.
		refineFilter.screenName = getFormattedFilterValue(fieldId, filter.getValue());
		
		refineManager.addRefineFilter(refineFilter);

		if (isEbooksOnly) {
			navigationManager.startActivity(this, refineManager.getRefineActivity().getClass(), "a");
		} else {
			navigationManager.startActivity(this, refineManager.getRefineActivity().getClass());
		}

		this.finish();
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	protected void setView() {
		setContentView(R.layout.refine);
	}


	/**
	 * Turns a raw filter value into display text, per field id. For STATUS it uses the
	 * "_anywhere_" label, then the branch name looked up by the upper-cased value, then the raw
	 * value cut to fit. FORMAT, AUDIENCE and NEWLY_ACQUIRED use their maps, and language fields
	 * use ApplicationManager's language names. Any other field, or any lookup that gives null,
	 * returns the raw value.
	 */
	private String getFormattedFilterValue(String fieldId, String value) {

		String result = null;
		
		if (BCField.STATUS.equals(fieldId)) {
			// format filter value for "no-branch" option
			if ("_anywhere_".equals(value)) {
				result = getString(R.string.available_somewhere);
			} else {
				String filterValue = value.toUpperCase(Locale.US);
				if (branchesMap.containsKey(filterValue)) {
					result = branchesMap.get(filterValue);
				} else {
					result = value;
					if (result != null && result.length() > 25) {
						// Values over 25 characters keep their first 22 characters, trimmed, plus
						// "...", e.g. a 30-character value becomes at most 25 characters.
						result = result.substring(0, 22).trim() + "...";
					}
				}
			}
		} else if (BCField.FORMAT.equals(fieldId)) {
			result = formatsMap.get(value);
		} else if (BCField.AUDIENCE.equals(fieldId)) {
			result = audienceMap.get(value);
		} else if (BCField.NEWLY_ACQUIRED.equals(fieldId)) {
			result = acquiredMap.get(value);
		} else if (BCField.LANGUAGE.equals(fieldId)) {
			result = ApplicationManager.getInstance().languageNameFor(value);
		} else if (BCField.PRIMARY_LANGUAGE.equals(fieldId)) {
			result = getString(R.string.primary_language) + " " + ApplicationManager.getInstance().languageNameFor(value);
		} else if (BCField.CIRC.equals(fieldId)) {
			// Only the value "CIRC" counts as circulating; every other value gets the
			// non-circulating label.
			result = getString("CIRC".equals(value) ? R.string.circulation : R.string.non_circulation);
		}
		
		return result != null ? result : value;
	}


	@Override
	public String getPageName() {
		return "/Refine";
	}
	
	/**
	 * Passed to RefineListActivity: textResId is its header caption, fields[0] is the field to
	 * list, and fields[1] is the primary-language field, present only for the language option.
	 */
	public static class RefineListData {
		public int textResId;
		public List<BCField> fields = new ArrayList<BCField>();
	}

}

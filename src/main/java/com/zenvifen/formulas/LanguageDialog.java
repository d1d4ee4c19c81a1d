/*
 * Dialog that lists a fixed set of languages, each shown with a radio button. The checked radio is
 * the one whose code equals Constant.LanguageCode. Tapping a row reports that language's code to
 * the listener and closes the dialog, and the cancel button closes it without any change. The
 * inner adapter and the click handler both read the same mLanguages list, so a row's position is
 * also its index in that list.
 */
package com.zenvifen.formulas;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenvifen.formulas.util.Constant;
import com.zenvifen.pf.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private List<Language> mLanguages;
    private ListView mLanguageListView;
    private LanguageAdapter mAdapter;
    public LanguageDialogListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // List order sets both the display order and the position that onItemClick resolves back
        // to a language.
        mLanguages = new ArrayList<Language>();
        mLanguages.add(new Language("", "English - Anglais"));
        mLanguages.add(new Language("ar", "Arabic - العربية"));
        mLanguages.add(new Language("zh", "简体中文 - Simp. Chinese"));
        mLanguages.add(new Language("zh-rTW", "繁體中文 - Trad. Chinese"));
        mLanguages.add(new Language("fr", "Français - French"));
        mLanguages.add(new Language("de", "Deutsch - German"));
        mLanguages.add(new Language("hi", "हिन्दी - Hindi"));
        mLanguages.add(new Language("in", "Bahasa - Indonesian"));
        mLanguages.add(new Language("it", "Italiano - Italian"));
        mLanguages.add(new Language("fa", "فارسی - Persian"));
        mLanguages.add(new Language("pt", "Português - Portuguese"));
        mLanguages.add(new Language("ru", "Pусский - Russian"));
        mLanguages.add(new Language("es", "Español - Spanish"));
        mLanguages.add(new Language("tr", "Türkçe - Turkish"));
        mLanguages.add(new Language("vi", "Tiếng Việt - Vietnamese"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.language_dialog, container);
        mLanguageListView = view.findViewById(R.id.language_listview);
        mAdapter = new LanguageAdapter();
        mLanguageListView.setAdapter(mAdapter);
        mLanguageListView.setOnItemClickListener(this);
        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Language l = mLanguages.get(position);
        // Redraws the rows so the radio states are worked out again from Constant.LanguageCode.
        mAdapter.refresh();
        // The dialog closes only when a listener is set; without one, a tap just redraws the list.
        if (mListener != null) {
            mListener.onItemChanged(l.code);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setListener(LanguageDialogListener listener) {
        this.mListener = listener;
    }

    private class LanguageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mLanguages.size();
        }

        @Override
        public Object getItem(int position) {
            return mLanguages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView text;
            public RadioButton radio;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.language_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.text = v.findViewById(R.id.text);
                viewHolder.radio = v.findViewById(R.id.rdo);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }
            Language l = mLanguages.get(position);
            if (l != null) {
            	// A "km" code gets the Khmer.ttf asset font; every other row is set back to the
            	// default typeface, so a recycled row does not keep the Khmer font.
            	if(l.code.equalsIgnoreCase("km")){
            		Typeface type = Typeface.createFromAsset(getActivity().getAssets(),"Khmer.ttf");
            		viewHolder.text.setTypeface(type);
            	}else{
            		viewHolder.text.setTypeface(Typeface.DEFAULT);
            	}
                viewHolder.radio.setChecked(Constant.LanguageCode.equals(l.code));
                viewHolder.text.setText(l.text);
                // The radio's tag holds the language code for that row.
                viewHolder.radio.setTag(l.code);
            }
            return v;
        }

        public void refresh() {
            notifyDataSetChanged();
        }
    }

    private class Language {
        public String code;
        public String text;

        public Language(String code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    public interface LanguageDialogListener {
        void onItemChanged(String languageCode);
    }
}

/*
 * Builds the right-hand menu panel: it inflates the menu layout, shows the bound user's login name
 * and wires four entries, one of which closes the panel while three open NewsCateActivity for the
 * category picked by a type extra. The name shown is later refreshed through the RefreshListener
 * that onAttach registers with MainActivity. Because onAttach runs before onCreateView, that
 * refresh relies on onCreateView having already set the loginName view.
 */
package com.evnotro.sztjj.sjsz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotro.sztjj.sjsz.R;
import com.evnotro.sztjj.sjsz.activity.MainActivity;
import com.evnotro.sztjj.sjsz.activity.NewsCateActivity;
import com.evnotro.sztjj.sjsz.constant.Type;
import com.evnotro.sztjj.sjsz.listener.RefreshListener;
import com.evnotro.sztjj.sjsz.manager.BindingManager;

@SuppressLint("DefaultLocale")
public class RightFragment extends Fragment {
	/**
	 * Root of the inflated menu layout; the four wiring methods look up their entries in it, so
	 * they must run after onCreateView assigns it.
	 */
	private View view = null;
	private Context context = null;
	private TextView loginName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = inflater.getContext();
		view = inflater.inflate(R.layout.menu_right, null);
		loginName = (TextView) view.findViewById(R.id.loginName);
		// Shows the name once at creation; later changes arrive only through the refresh callback
		// set in onAttach.
		loginName();
		shuju();
		kuaixun();
		ziliao();
		dongtai();
		return view;
	}
	/**
	 * Casts the host to MainActivity, so attaching this fragment to any other activity throws
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
	    ((MainActivity) activity).setRefreshListener(new RefreshListener(){
	        @Override
	        public void refresh() {
	            loginName();
	        }
	    });
	    super.onAttach(activity);
	}

	private void loginName() {
	    loginName.setText(BindingManager.getLoginName(context, true));
	}

	private void shuju() {
		view.findViewById(R.id.shuju)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity)getActivity()).hideRightView();
					}
				});
	}

	private void kuaixun() {
		view.findViewById(R.id.kuaixun)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								NewsCateActivity.class);
						// The type extra is the only difference between the three category
						// entries, and all of them share request code 1, so their results cannot
						// be told apart by request code.
						intent.putExtra("type", Type.NEWSCATE.getType());
						startActivityForResult(intent, 1);
					}
				});
	}

	private void ziliao() {
		view.findViewById(R.id.ziliao)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								NewsCateActivity.class);
						intent.putExtra("type", Type.INFOCATE.getType());
						startActivityForResult(intent, 1);
					}
				});
	}

	private void dongtai() {
		view.findViewById(R.id.dongtai)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								NewsCateActivity.class);
						intent.putExtra("type", Type.DYNAMICCATE.getType());
						startActivityForResult(intent, 1);
					}
				});
	}
}

/*
 * Turns a set of parallel per-pilot lists into rows for a list view. For each position, one index
 * reads every list to fill in a name, a wing photo, a coloured heading arrow and three status
 * icons. The constructor keeps the lists by reference and passes the name list to ArrayAdapter, so
 * that list sets the row count. The other lists must be at least as long and stay in step with it.
 */
package misavia.xc_guide;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomList extends ArrayAdapter<String>{
	private final Activity context;
	private final ArrayList<String> spotentry;
	private final ArrayList<Uri> imageId;
	private final ArrayList<String> arrowColours;
	private final ArrayList<Float> arrowRot;
	private final ArrayList<Integer> battList;
	private final ArrayList<Integer> techList;
	private final ArrayList<Integer> actList;
	private final ArrayList<String> MsgList;
	
	
	/**
	 * Index i of every argument list describes the same pilot, so a list change must be applied to
	 * all of them in step.
	 */
	CustomList(Activity context, ArrayList<Uri> wingURI, ArrayList<String> arrowcolourlist, ArrayList<Float> arrowrotlist, ArrayList<String> pilotnamelist, ArrayList<Integer> batticons, ArrayList<Integer> techicons, ArrayList<Integer> acticons, ArrayList<String> messagelist){
		super(context, R.layout.custom_listview_icons, pilotnamelist);
		
		this.context = context;
		this.imageId = wingURI;
		this.arrowColours = arrowcolourlist;
		this.arrowRot = arrowrotlist;
		this.spotentry = pilotnamelist;
		this.battList = batticons;
		this.techList = techicons;
		this.actList = acticons;
		this.MsgList = messagelist;
		
		}
	
	
	/**
	 * Inflates a new row on every call and ignores the recycled view that is passed in.
	 */
	public View getView(int order, View view, ViewGroup parent){
		LayoutInflater inflater = context.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.custom_listview_icons, null, true);
		
		ImageView wingView = rowView.findViewById(R.id.iconimage);
		ImageView arrowView = rowView.findViewById(R.id.arrowimg);
		TextView txtTitle = rowView.findViewById(R.id.pilotTextView);
		ImageView battView = rowView.findViewById(R.id.battimg);
		ImageView techView = rowView.findViewById(R.id.techimg);
		ImageView actView = rowView.findViewById(R.id.actimg);
		
		// A null URI means no photo, so a placeholder drawable is shown instead.
		if (imageId.get(order) == null){
			wingView.setImageResource(R.drawable.no_photo);
		} else {
			wingView.setImageURI(imageId.get(order));
			}
		
		// a rotation of -2000 marks a pilot without heading
		if (arrowRot.get(order) == -2000){
			arrowView.setImageResource(R.drawable.circle_stat);
		} else {
			arrowView.setImageResource(R.drawable.arrow_trans);
		}
		
		// Each colour string must be a form that Color.parseColor accepts, such as "#RRGGBB", or
		// the call throws.
		arrowView.setBackgroundColor(Color.parseColor(arrowColours.get(order)));
		// Rotation is applied in both cases, so the marker value also rotates the circle image.
		arrowView.setRotation(arrowRot.get(order));
		
		
		// Only these four values change the title colour; any other value keeps the layout's
		// default colour.
		String messageType = MsgList.get(order);
		
		if (messageType.equals("BLACK")){
			txtTitle.setTextColor(Color.WHITE);
		}
		
		if (messageType.equals("RED")){
			txtTitle.setTextColor(0xFFFF7777);
		}
		
		if (messageType.equals("BLUE")){
			txtTitle.setTextColor(0xFF6666FF);
		}
		
		if (messageType.equals("ORANGE")){
			txtTitle.setTextColor(0xFFFFBb55);
		}
		
		txtTitle.setText(spotentry.get(order));
		
		// These lists hold drawable resource ids, not images.
		battView.setImageResource(battList.get(order));
		techView.setImageResource(techList.get(order));
		actView.setImageResource(actList.get(order));
		
		return rowView;
		}
	}

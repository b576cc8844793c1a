package com.motorola.Camera.FaceTag;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the stored face tags by name only; clicking an item does nothing.
 */
public class RemoveFaceData extends ListActivity {
	/** Static Variables*/
	public static final int TAG_COLUMN = 1;
	
	/** Face Item Adapter Class */
	private FaceRecogDBAdapter faceRecogDBAdapter;
	
	Cursor faceItems;
	
	String[] faceItemList;
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        // Construct a new face DB adapter
        faceRecogDBAdapter = new FaceRecogDBAdapter(RemoveFaceData.this);
        // Open the database
        faceRecogDBAdapter.open();
        
        int listLength = 0;
        
        //Get the tags of each face from the database and populate the list
        faceItems = faceRecogDBAdapter.getAllFaceItemsCursor();
        // The array is sized from the cursor count, so each row fills one slot and listLength ends
        // equal to getCount().
        faceItemList = new String[faceItems.getCount()];
        
        // A fresh cursor sits before the first row, so the first moveToNext lands on row 0.
        while (faceItems.moveToNext()) {
        	String tag = faceItems.getString(TAG_COLUMN);
        	faceItemList[listLength++] = tag;
        }
        
        setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,
                faceItemList));
	}

	    
    /**
     * Releases the cursor and the database.
     */
    @Override
	protected void onDestroy() {
        // The cursor is closed before the adapter, whose close() shuts the database.
        faceItems.close();
        faceRecogDBAdapter.close();
        super.onDestroy();
     }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }
}

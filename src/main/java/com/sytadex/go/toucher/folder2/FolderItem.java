/*
 * Represents a folder as a touch-point item of type 3. Its items are filled in by
 * FolderDataHandler.loadFolderAsync, which also clears loading. Two folders are equal when their
 * folderId values match.
 */
package com.sytadex.go.toucher.folder2;

import android.content.Context;

import com.sytadex.framework.message.StatisticsAgent;
import com.sytadex.go.touchhelperex.touchPoint.APPsItemView;
import com.sytadex.go.touchhelperex.touchPoint.AppItem;

import java.util.ArrayList;

public class FolderItem extends AppItem{
	
	public boolean loading = true;
	public long folderId;
	public ArrayList items;
	
	private FolderLoadListener listener;
	
	public FolderItem(){
		this.type = 3;
		items = new ArrayList();
	}
	
	@Override
	public boolean equals(Object o) {
		return o != null && o instanceof FolderItem && folderId == ((FolderItem)o).folderId;
	}

	@Override
	public void launch(Context context) {
		// Launching a folder posts a StatisticsAgent message that carries the folder itself.
		StatisticsAgent.sendMessage(1, this, 7, APPsItemView.getIconBaseWidth(), new Object[]{this});
	}
	
	public void setListener(FolderLoadListener listener){
		this.listener = listener;
	}
	
	public void notifyListener(){
		if(listener != null){
			listener.onFolderLoaded();
		}
	}
}

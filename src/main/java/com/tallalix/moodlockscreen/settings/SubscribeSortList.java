/*
 * Keeps the in-memory list of subscription items read from the content provider in ascending code
 * order. loadItems refills that list. mergeItems combines it with a freshly received list, keeping
 * local selector and version. loadItemMap builds a separate map keyed by code and leaves the list
 * alone. After release, any load call fails because the resolver is null.
 */
package com.tallalix.moodlockscreen.settings;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.tallalix.moodlockscreen.data.MagazineContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscribeSortList {
	private List<SubscribeItem> items;
	private List<SubscribeItem> itemsLoaded;
	private ContentResolver resolver;
	public static void init() {
		
	}

	public SubscribeSortList(Context ctx) {
		items = new ArrayList<SubscribeItem>();
		itemsLoaded = new ArrayList<SubscribeItem>();
		resolver = ctx.getContentResolver();
	}

	/**
	 * If the cached list is empty, newItems is adopted as is, with no copy. Otherwise each new
	 * item is matched by code. A match copies the code, selector and version from the cache and
	 * the name and URLs from the new item. No match yields a fresh item with selector true and
	 * version 0. Cached codes missing from newItems are dropped, and newUpdated is not carried
	 * over. For example, cache [1,2] with new [2,5] gives [2 with the cached state, 5 fresh].
	 */
	public final void mergeItems(List<SubscribeItem> newItems) {

		if (items != null && items.size() != 0) {

			List<SubscribeItem> itemsAdded = new ArrayList<SubscribeItem>();
			for (int i = 0; i < newItems.size(); i++) {
				SubscribeItem newItem = newItems.get(i);
				int j = 0;
				while (j < items.size()) {
					SubscribeItem cacheItem = (SubscribeItem) items.get(j);
					if (cacheItem.getCode() == newItem.getCode()) {
						SubscribeItem addItem = new SubscribeItem();
						addItem.setCode(cacheItem.getCode());
						addItem.setDownloadUrl(newItem.getDownloadUrl());
						addItem.setThumbUrl(newItem.getThumbUrl());
						addItem.setDownloadUrl(newItem.getDownloadUrl());
						addItem.setName(newItem.getName());
						addItem.setSelector(cacheItem.isSelector());
						addItem.setVersion(cacheItem.getVersion());
						itemsAdded.add(addItem);
						break;
					}
					// Reached only after comparing with the last cached item without a match,
					// because a match breaks out first. For code 5 above, j=0 and j=1 both miss,
					// so j == 1 adds the fresh item.
					if (j == items.size() - 1) {
						SubscribeItem addItem = new SubscribeItem();
						addItem.setCode(newItem.getCode());
						addItem.setDownloadUrl(newItem.getDownloadUrl());
						addItem.setThumbUrl(newItem.getThumbUrl());
						addItem.setName(newItem.getName());
						addItem.setSelector(true);
						addItem.setVersion(0);
						itemsAdded.add(addItem);
					}
					j++;
				}
			}
			// An empty newItems leaves the cached list unchanged instead of emptying it.
			if (itemsAdded.size() > 0)
				items = itemsAdded;
		} else {
			items = newItems;
		}
	}

	/**
	 * The list is cleared only when the query returns rows, so a null or empty result keeps the
	 * previous items. Unlike loadItemMap, this also reads new_updated and thumb_url.
	 */
	public final void loadItems() {
		Cursor cursor = resolver.query(MagazineContract.subscribeUri, null,
				null, null, "code ASC");
		if (cursor != null && cursor.getCount() > 0) {
			items.clear();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SubscribeItem item = new SubscribeItem();
				item.setCode(cursor.getInt(cursor.getColumnIndexOrThrow("code")));
				item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				item.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadurl")));
				item.setSelector(cursor.getInt(cursor.getColumnIndexOrThrow("selector")) > 0);
				item.setNewUpdated(cursor.getInt(cursor.getColumnIndexOrThrow("new_updated")) > 0);
				item.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
				item.setThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumb_url")));
				items.add(item);
				
				cursor.moveToNext();
			}
			
		}
		if (cursor != null)
			cursor.close();
	}
	
	/**
	 * Returns a new map keyed by code, which is empty when there are no rows. A later row with the
	 * same code replaces the earlier one. new_updated and thumb_url are not read, so those fields
	 * keep their defaults of false and null.
	 */
	public final HashMap<Integer,SubscribeItem> loadItemMap() {
		HashMap<Integer,SubscribeItem> itemsNew = new HashMap<Integer,SubscribeItem>();
		Cursor cursor = resolver.query(MagazineContract.subscribeUri, null,
				null, null, "code ASC");
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				SubscribeItem item = new SubscribeItem();
				item.setCode(cursor.getInt(cursor.getColumnIndexOrThrow("code")));
				item.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
				item.setDownloadUrl(cursor.getString(cursor.getColumnIndexOrThrow("downloadurl")));
				item.setSelector(cursor.getInt(cursor.getColumnIndexOrThrow("selector")) > 0);
				item.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow("version")));
				itemsNew.put(item.getCode(), item);
				
				cursor.moveToNext();
			}
			
		}
		if (cursor != null)
			cursor.close();
		return itemsNew;
	}

	/**
	 * Returns the live list rather than a copy, so callers that change it change this object's
	 * state.
	 */
	public final List<SubscribeItem> getItems() {
		return this.items;
	}

	public final void release() {
		resolver = null;
	}
}

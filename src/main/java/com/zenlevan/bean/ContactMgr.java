/*
 * Reads the device's contacts from the Android contacts provider and writes incoming contacts into
 * it, either by merging them in (fuseToSystem) or by applying an incoming set that can also mark
 * rows for deletion (sync). getList walks the RawContacts and Data cursors side by side, both
 * ordered by raw contact id, and readData turns each Data row into a ContactData that holds a
 * mime-type code, a JSON or encoded value, an encoded key field and the Data row id.
 * compareSameType decides when two entries count as the same. Writes go through
 * ContentProviderOperation batches run by executeOperation, and deletes go through comma-joined id
 * lists. sync sets RemObserver.LOCK_CONTACT at the start and clears it before each normal return.
 */
package com.zenlevan.bean;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.zenlevan.android.R;
import com.zenlevan.android.RemObserver;
import com.zenlevan.config.Msg;
import com.zenlevan.contact.Email;
import com.zenlevan.contact.Event;
import com.zenlevan.contact.Im;
import com.zenlevan.contact.MimeType;
import com.zenlevan.contact.Nickname;
import com.zenlevan.contact.Note;
import com.zenlevan.contact.Organization;
import com.zenlevan.contact.Phone;
import com.zenlevan.contact.Relation;
import com.zenlevan.contact.StructuredName;
import com.zenlevan.contact.StructuredPostal;
import com.zenlevan.contact.Website;
import com.zenlevan.tools.Base64;
import com.zenlevan.tools.JsonTool;
import com.zenlevan.tools.MyCRC;
import com.zenlevan.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactMgr
{
	private Context context = null;
	/**
	 * Scratch columns for the row readData is converting; every branch that uses it clears it
	 * first, so nothing carries over between rows, and getCount clears it again when it finishes.
	 */
	private HashMap<String,String> map = new HashMap<String,String>();
	public static final int DATA_CLIENT = 0;
	public static final int DATA_SERVER = 1;
	public static final int DATA_DELETE = 2;
	public static final int DATA_VERSION = 3;
	/**
	 * The context supplies the ContentResolver for every query, delete and batch, and the success
	 * string sync shows when it has nothing to write.
	 */
	public ContactMgr(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Counts distinct non-empty names among raw contacts that are not marked deleted. Two raw
	 * contacts with the same family, middle and given name count once, and a raw contact with no
	 * name row counts zero. Example: raw 1 "Li"+""+"Lei", raw 2 the same, raw 3 with no name row
	 * gives the set {"LiLei", ""}, and once "" is dropped the result is 1.
	 */
	public int getCount()
	{
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { ContactsContract.RawContacts._ID };
		String sortOrder = ContactsContract.RawContacts._ID;
		// Rows flagged DELETED are left out here, and that list then filters the name rows below.
		String selection = ContactsContract.RawContacts.DELETED + "=0";
		Cursor cursor1 = cr.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, sortOrder);
		int count = cursor1.getCount();
		if (count != 0)
		{
			ArrayList<Integer> rawIdList = new ArrayList<Integer>();
			while (cursor1.moveToNext())
			{
				int rawc_id = cursor1.getInt(cursor1.getColumnIndexOrThrow(ContactsContract.RawContacts._ID));
				rawIdList.add(rawc_id);
			}
			cursor1.close();
			// The generic Data columns hold the family (data3), given (data2) and middle (data5)
			// parts for the structured-name mime type; this query reads the name rows of every raw
			// contact, deleted or not.
			String[] projection1 = new String[] { ContactsContract.Data.RAW_CONTACT_ID, "data3", "data2", "data5" };
			selection = "mimetype='vnd.android.cursor.item/name'";
			sortOrder = ContactsContract.Data.RAW_CONTACT_ID;
			Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, projection1, selection, null, sortOrder);
			HashSet<String> set = new HashSet<String>();
			while (cursor.moveToNext())
			{
				int rawc_id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
				// Removing the id after its first match means a raw contact with several name rows
				// contributes only its first one.
				if (rawIdList.contains(rawc_id))
				{
					String familyName = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
					String givenName = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
					String middleName = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
					if (familyName == null)
						familyName = "";
					if (givenName == null)
						givenName = "";
					if (middleName == null)
						middleName = "";
					// The parts are joined without a separator, the same way readData builds a
					// display name, so the counts and the names getList matches on agree.
					set.add(familyName + middleName + givenName);
					// The boxed Integer makes this remove(Object) and not remove(int index), so it
					// removes the id itself and not whatever sits at that position.
					rawIdList.remove(new Integer(rawc_id));
				}
			}
			cursor.close();
			// Ids left in the list had no name row; because "" is removed on the next line, such
			// raw contacts never count, and neither does a name whose three parts are all empty.
			if (rawIdList.size() > 0)
			{
				set.add(new String(""));
			}
			set.remove("");
			int size = set.size();
			set.clear();
			map.clear();
			return size;
		} else
		{
			cursor1.close();
		}
		return 0;
	}
	
	/**
	 * Returns the local raw contacts, with all their data, whose display name equals the display
	 * name of some entry in searchList. Several raw contacts can come back under one name, and
	 * each Contact's id is set to its raw contact id, which fuseToSystem and sync use to attach
	 * new rows and to delete raw contacts.
	 */
	public ArrayList<Contact> getList(ArrayList<Contact> searchList)
	{

		ArrayList<String> nameList = new ArrayList<String>();
		for (Contact item : searchList)
		{
			nameList.add(item.getDisplayName());
		}
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { ContactsContract.RawContacts._ID };
		String sortOrder = ContactsContract.RawContacts._ID;
		String selection = ContactsContract.RawContacts.DELETED + "=0";
		Cursor cursor1 = cr.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, sortOrder);
		int count = cursor1.getCount();
		if (count != 0)
		{
			sortOrder = ContactsContract.Data.RAW_CONTACT_ID;
			// Every Data row with all columns, sorted by raw contact id so rows of one raw contact
			// arrive together and in the same order as the id list in cursor1.
			Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, null, null, sortOrder);
			int oldRawc_id = -1;
			Contact contact = null;
			ArrayList<Contact> list = new ArrayList<Contact>();
			int pos = 0;
			// count is nonzero here, so this first move always lands on a row.
			cursor1.moveToNext();
			int current_rawc_id = cursor1.getInt(0);

			while (cursor.moveToNext())
			{
				// 得到id
				int rawc_id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));
				// Merge walk: Data rows of raw contacts missing from the non-deleted list are
				// skipped. Example with ids [3,7] and data rows for 2,3,5,7,9: 2 is below 3 and
				// skipped; 3 matches; 5 moves cursor1 to 7 and is skipped; 7 matches; 9 finds no
				// further id and ends the whole scan.
				if (rawc_id != current_rawc_id)
				{
					// 数据库中刨除该条数据
					if (rawc_id < current_rawc_id)
					{
						continue;
					}
					// 新的id大于原id
					while (pos < count - 1)
					{
						pos++;
						cursor1.moveToNext();
						current_rawc_id = cursor1.getInt(0);
						if (rawc_id <= current_rawc_id)
						{
							break;
						}
					}
					// cursor1 is on its last id and the Data row is past it, so no later Data row
					// can match either.
					if (rawc_id > current_rawc_id)
					{
						break;
					}
					if (rawc_id < current_rawc_id)
					{
						continue;
					}
				}
				// 数据库中有 数据中也有
				// 如果id不等 发生变化
				if (rawc_id != oldRawc_id)
				{
					// 如果存在旧联系人
					// 判断名称在列表中是否存在
					if (contact != null)
					{
						if (nameList.contains(contact.getDisplayName()))
						{
							list.add(contact);
							contact = null;
						} else
						{
							// The name must be reset because readData only fills an empty display
							// name, so a stale one would block the new contact's own name.
							contact.setDisplayName("");
							contact.setId(rawc_id);
							contact.getDataList().clear();
						}
					}
					if (contact == null)
					{
						contact = new Contact();
						contact.setId(rawc_id);
					}
					oldRawc_id = rawc_id;
				}
				readData(cursor,rawc_id,contact);
			}
			// The last contact is never followed by an id change, so it is checked here.
			if (contact != null && nameList.contains(contact.getDisplayName()))
			{
				list.add(contact);
			}
			cursor.close();
			cursor1.close();
			return list;
		} else
		{
			cursor1.close();
		}
		ArrayList<Contact> list = new ArrayList<Contact>();
		return list;
	}
	
	
	/**
	 * Same cursor walk as the filtered overload, but keeps every raw contact whose display name is
	 * not empty. Unlike that overload, it does not set the Contact id.
	 */
	public ArrayList<Contact> getList()
	{

		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { ContactsContract.RawContacts._ID };
		String sortOrder = ContactsContract.RawContacts._ID;
		String selection = ContactsContract.RawContacts.DELETED + "=0";
		Cursor cursor1 = cr.query(ContactsContract.RawContacts.CONTENT_URI, projection, selection, null, sortOrder);
		int count = cursor1.getCount();
		if (count != 0)
		{
			sortOrder = ContactsContract.Data.RAW_CONTACT_ID;
			Cursor cursor = cr.query(ContactsContract.Data.CONTENT_URI, null, null, null, sortOrder);
			int oldRawc_id = -1;
			Contact contact = null;
			ArrayList<Contact> list = new ArrayList<Contact>();
			int pos = 0;
			cursor1.moveToNext();
			int current_rawc_id = cursor1.getInt(0);

			while (cursor.moveToNext())
			{
				int rawc_id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data.RAW_CONTACT_ID));

				if (rawc_id != current_rawc_id)
				{

					if (rawc_id < current_rawc_id)
					{
						continue;
					} else
					{
						// 新的id大于原id

						while (pos < count - 1)
						{

							pos++;
							cursor1.moveToNext();
							current_rawc_id = cursor1.getInt(0);
							if (rawc_id <= current_rawc_id)
							{
								break;
							}
						}
						if (rawc_id > current_rawc_id)
						{
							break;
						}
						if (rawc_id < current_rawc_id)
						{
							continue;
						}
					}

				}
				// 数据库中有
				// 数据中也有

				if (rawc_id != oldRawc_id)
				{
					// 如果id不等 发生变化
					// 如果存在旧联系人
					if (contact != null && !contact.getDisplayName().equals(""))
					{
						list.add(contact);
					}
					contact = new Contact();
					oldRawc_id = rawc_id;
				}
				readData(cursor, rawc_id, contact);
			}
			if (contact != null && !contact.getDisplayName().equals(""))
			{
				list.add(contact);
			}
			cursor.close();
			cursor1.close();
			return list;
		} else
		{
			cursor1.close();
		}
		ArrayList<Contact> list = new ArrayList<Contact>();
		return list;
	}
	
	/**
	 * Merges contacts that share a display name into the first one seen with that name, appending
	 * the data of later ones and removing duplicates after each merge. The list passed in is
	 * cleared and refilled, so it is both changed in place and returned, and its new order follows
	 * HashMap iteration, not input order.
	 */
	public ArrayList<Contact> exclusionRepeatList(ArrayList<Contact> list)
	{
		// This local map hides the field of the same name; the field is not touched here.
		HashMap<String,Contact> map = new HashMap<String,Contact>();
		for(Contact item : list)
		{
			Contact mapItem = map.get(item.getDisplayName());
			if(mapItem == null)
			{
				map.put(item.getDisplayName(), item);
				contactExclusionRepeat(item);
			}else
			{
				mapItem.getDataList().addAll(item.getDataList());
				contactExclusionRepeat(mapItem);
			}
		}
		list.clear();
		Iterator<Map.Entry<String, Contact>> iterator = map.entrySet().iterator();
		while (iterator.hasNext())
		{
			list.add(iterator.next().getValue());
		}
		return list;
	}
	
	/**
	 * Removes duplicate entries from a contact's data list in place, keeping the earlier of each
	 * pair. Only one name entry and one photo entry are kept, whatever their values; for other
	 * types a later entry goes when compareSameType matches it. Example: [phone A, email X, phone
	 * A, name N1, name N2] becomes [phone A, email X, name N1].
	 */
	public void contactExclusionRepeat(Contact contact)
	{
		ArrayList<ContactData> list = contact.getDataList();
		for(int i =0;i<list.size()-1;i++)
		{
			ContactData data1 = list.get(i);
			for(int j = i + 1;j < list.size();j++)
			{
				ContactData data2 = list.get(j);
				if(data1.getMimeType() == data2.getMimeType())
				{
					if (data1.getMimeType() != MimeType.TYPE_STRUCTUREDNAME && data1.getMimeType() != MimeType.TYPE_PHOTO)
					{
						if(compareSameType(data1,data2))
						{
							list.remove(j);
							// Stepping j back re-checks the element that shifted into the removed
							// slot.
							j--;
						}
					}else
					{
						list.remove(j);
						j--;
					}
				}
				
			}
		}
	}

	/**
	 * Converts one Data row at the cursor's current position into a ContactData on the contact.
	 * data_id becomes the entry's id, which later deletes use. Rows are skipped when their key
	 * value is null or blank, or when putValue rejects the result. The last argument to putValue
	 * is the key field that compareSameType compares for phone, email, nickname, note, website and
	 * relation; other types pass "" and are compared by their whole value.
	 */
	private void readData(Cursor cursor, int rawc_id, Contact contact)
	{
		int data_id = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.Data._ID));
		String mimeTypeString = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE));
		int mimeTypeCode = MimeType.getTypeCode(mimeTypeString);
		if (MimeType.TYPE_STRUCTUREDNAME == mimeTypeCode)
		{
			String givenName = cursor.getString(cursor.getColumnIndexOrThrow("data2"));
			String middleName = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
			String familyName = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
			String prefix = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
			String suffix = cursor.getString(cursor.getColumnIndexOrThrow("data6"));
			String phoneticFamilyName = cursor.getString(cursor.getColumnIndexOrThrow("data9"));
			String phoneticMiddleName = cursor.getString(cursor.getColumnIndexOrThrow("data8"));
			String phoneticGivenName = cursor.getString(cursor.getColumnIndexOrThrow("data7"));
			// Name parts are trimmed; prefix, suffix and the phonetic parts are stored as read,
			// and they may be null.
			map.clear();
			if (familyName == null)
				familyName = "";
			else
			{
				familyName = familyName.trim();
			}
			if (middleName == null)
				middleName = "";
			else
			{
				middleName = middleName.trim();
			}
			if (givenName == null)
				givenName = "";
			else
				givenName = givenName.trim();
			// Example: family "Wang", middle "", given "Fang" gives "WangFang".
			String displayName = familyName + middleName + givenName;
			map.put("DISPLAY_NAME", displayName);
			map.put("GIVEN_NAME", givenName);
			map.put("MIDDLE_NAME", middleName);
			map.put("FAMILY_NAME", familyName);
			map.put("PREFIX", prefix);
			map.put("SUFFIX", suffix);
			map.put("PHONETIC_FAMILY_NAME", phoneticFamilyName);
			map.put("PHONETIC_MIDDLE_NAME", phoneticMiddleName);
			map.put("PHONETIC_GIVEN_NAME", phoneticGivenName);
			// Only an empty display name is filled, so the first name row of a raw contact sets
			// the contact's name.
			if (contact.getDisplayName().equals(""))
			{
				contact.setDisplayName(displayName);
			}
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,"");
		} else if (MimeType.TYPE_PHONE == mimeTypeCode)
		{

			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			if (value == null)
				return;
			value = value.trim();
			// Tools.getNumberString reshapes the number before it is stored, and its result is
			// checked again for blank just below.
			value = Tools.getNumberString(value);
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			int isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
			if (value == null || value.trim().equals(""))
			{
				return;
			}
			map.clear();
			map.put("NUMBER", value);
			map.put("TYPE", String.valueOf(type));
			map.put("IS_PRIMARY", String.valueOf(isPrimary));
			// The number is passed as the key field, so two phone entries with the same number
			// count as the same even when their TYPE differs.
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,value);
		} else if (MimeType.TYPE_PHOTO == mimeTypeCode)
		{
			// data15 holds the photo bytes; they are stored as a Base64 string, which
			// buildColumnValue decodes back into data15 on insert.
			byte[] value = cursor.getBlob(cursor.getColumnIndexOrThrow("data15"));
			if (value != null)
			{
				putValue(rawc_id,data_id,mimeTypeCode,Base64.encodeBytes(value),contact,"");
			}
		} else if (MimeType.TYPE_EMAIL == mimeTypeCode)
		{
			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			if (value == null)
				return;
			value = value.trim();
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			int isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
			String label = null;
			if (type == 4)
				label = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
			if (value == null || value.trim().equals(""))
			{
				return;
			}
			map.clear();
			map.put("DATA", value);
			map.put("TYPE", String.valueOf(type));
			map.put("IS_PRIMARY", String.valueOf(isPrimary));
			map.put("LABEL", label);
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,value);
		} else if (MimeType.TYPE_NICKNAME == mimeTypeCode)
		{
			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			if (value == null)
				return;
			value = value.trim();
			// buildColumn Base64-encodes the trimmed value under one key; the value is already
			// known to be non-blank here, so the JSON is never empty.
			if (!value.equals(""))
			{
				JSONObject json = new JSONObject();
				buildColumn(json,"NAME",value);
				putValue(rawc_id,data_id,mimeTypeCode,json.toString(),contact,value);
			}
		} else if (MimeType.TYPE_ORGANIZATION == mimeTypeCode)
		{
			String company = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			String department = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			int isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
			String label = null;
			// Type 0 is the custom type in ContactsContract, the only case where data3 holds the
			// user's label.
			if (type == 0)
			{
				label = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
			}
			String title = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
			map.clear();
			map.put("COMPANY", company);
			map.put("DEPARTMENT", department);
			map.put("TYPE", String.valueOf(type));
			map.put("IS_PRIMARY", String.valueOf(isPrimary));
			map.put("LABEL", label);
			map.put("TITLE", title);
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,"");
		} else if (MimeType.TYPE_STRUCTUREPOSTAL == mimeTypeCode)
		{
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			int isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
			String city = cursor.getString(cursor.getColumnIndexOrThrow("data7"));
			String country = cursor.getString(cursor.getColumnIndexOrThrow("data10"));
			String pobox = cursor.getString(cursor.getColumnIndexOrThrow("data5"));
			String postCode = cursor.getString(cursor.getColumnIndexOrThrow("data9"));
			String region = cursor.getString(cursor.getColumnIndexOrThrow("data8"));
			String street = cursor.getString(cursor.getColumnIndexOrThrow("data4"));
			String neighborhood = cursor.getString(cursor.getColumnIndexOrThrow("data6"));
			map.clear();
			map.put("TYPE", String.valueOf(type));
			map.put("IS_PRIMARY", String.valueOf(isPrimary));
			map.put("CITY", city);
			map.put("COUNTRY", country);
			map.put("POBOX", pobox);
			map.put("POSTCODE", postCode);
			map.put("REGION", region);
			map.put("STREET", street);
			map.put("NEIGHBORHOOD", neighborhood);
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,"");
		} else if (MimeType.TYPE_EVENT == mimeTypeCode)
		{
			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			int isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
			String label = null;
			if (type == 0)
			{
				label = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
			}
			map.clear();
			map.put("START_DATE",value);
			map.put("TYPE", String.valueOf(type));
			map.put("IS_PRIMARY", String.valueOf(isPrimary));
			map.put("LABEL", label);
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,"");
		} else if (MimeType.TYPE_IM == mimeTypeCode)
		{
			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			int isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
			String label = null;
			if (type == 0)
			{
				label = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
			}
			int protocol = cursor.getInt(cursor.getColumnIndexOrThrow("data5"));
			String custom_protocol = null;
			// Protocol -1 is the custom protocol in ContactsContract, whose name is kept in data6.
			if (protocol == -1)
			{
				custom_protocol = cursor.getString(cursor.getColumnIndexOrThrow("data6"));
			}
			map.clear();
			map.put("DATA",value);
			map.put("TYPE", String.valueOf(type));
			map.put("IS_PRIMARY", String.valueOf(isPrimary));
			map.put("LABEL", label);
			map.put("PROTOCOL", String.valueOf(protocol));
			map.put("CUSTOM_PROTOCOL", custom_protocol);
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,"");
		} else if (MimeType.TYPE_NOTE == mimeTypeCode)
		{
			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			if (value == null)
				return;
			value  = value.trim();
			if (!value.equals(""))
			{
				JSONObject json = new JSONObject();
				buildColumn(json,"NOTE",value);	
				putValue(rawc_id,data_id,mimeTypeCode,json.toString(),contact,value);
			}
			
		} else if (MimeType.TYPE_WEBSITE == mimeTypeCode)
		{
			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			int isPrimary = cursor.getInt(cursor.getColumnIndexOrThrow("is_primary"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			String label = null;
			if (type == 0)
			{
				label = cursor.getString(cursor.getColumnIndexOrThrow("data3"));

			}
			if (value == null || value.trim().equals(""))
			{
				return;
			}
			map.clear();
			map.put("URL", value);
			map.put("TYPE", String.valueOf(type));
			map.put("LABEL", label);
			map.put("IS_PRIMARY", String.valueOf(isPrimary));
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,value);
		} else if (MimeType.TYPE_RELATION == mimeTypeCode)
		{
			String value = cursor.getString(cursor.getColumnIndexOrThrow("data1"));
			int type = cursor.getInt(cursor.getColumnIndexOrThrow("data2"));
			String label = null;
			if (type == 0)
			{
				label = cursor.getString(cursor.getColumnIndexOrThrow("data3"));
			}
			if (value == null || value.trim().equals(""))
			{
				return;
			}
			map.clear();
			map.put("NAME", value);
			map.put("TYPE", String.valueOf(type));
			map.put("LABEL", label);
			putValue(rawc_id,data_id,mimeTypeCode,JsonTool.buildMapToJson(map, true).toString(),contact,value);
		}
	}

	/**
	 * Adds one entry to the contact. An empty value or an empty JSON object adds nothing, so rows
	 * with no usable columns never reach the data list.
	 */
	private void putValue(int rawc_id,int data_id, int mimeType, String value, Contact contact,String data)
	{
		if(value.equals(""))
			return;
		if(value.equals("{}"))
			return;
		ContactData item = new ContactData();
		item.setMimeType(mimeType);
		item.setValue(value);
		// The key field is stored encoded; compareSameType compares these encoded strings
		// directly.
		item.setData(Base64.encodeString2String(data));
		item.setId(data_id);
		contact.getDataList().add(item);
	}
	
	/**
	 * Merges addList into the device contacts. A contact whose name has no local match is inserted
	 * whole as a new raw contact. A matched contact gets only the entries it lacks, attached to
	 * the local raw contact, and its name entries are ignored. Its photo and postal entries
	 * replace the first local entry of that type. addList is changed in place, as matched and
	 * ignored entries are removed from the callers' contacts.
	 */
	public synchronized void fuseToSystem(ArrayList<Contact> addList)
	{
		// Local contacts that share a name are first merged into one, so each incoming name is
		// compared against the union of their data.
		ArrayList<Contact> systemList = this.exclusionRepeatList(this.getList(addList));
		ArrayList<ContentProviderOperation> operatorList = new ArrayList<ContentProviderOperation>();
		ArrayList<ContentProviderOperation> tempList = new ArrayList<ContentProviderOperation>();
		ArrayList<Contact> insertList = new ArrayList<Contact>();
		HashMap<String,Contact> map = new HashMap<String,Contact>();
		ContentResolver cr = context.getContentResolver();
		StringBuffer sb = new StringBuffer();
		int count = 0;
		// If two merged groups still share a key, the later put wins.
		for(Contact item : systemList)
		{
			map.put(item.getDisplayName(), item);
		}
		for(Contact itemAdd : addList)
		{
			Contact itemOld = map.get(itemAdd.getDisplayName());
			if(itemOld == null)
			{
				insertList.add(itemAdd);
			}else
			{
				ArrayList<ContactData> dataListAdd = itemAdd.getDataList();
				for(int i =0;i<dataListAdd.size();i++)
				{
					boolean find = false;
					ContactData dataAdd = dataListAdd.get(i);
					if(dataAdd.getMimeType() != MimeType.TYPE_STRUCTUREDNAME)
					{
						for(ContactData dataOld : itemOld.getDataList())
						{
							if(dataAdd.getMimeType() != dataOld.getMimeType())
								continue;
							else
							{
								// Photo and postal entries are not compared: the first local one
								// of the same type is queued for deletion and the incoming one is
								// inserted in its place.
								if(dataAdd.getMimeType() != MimeType.TYPE_PHOTO && dataAdd.getMimeType() != MimeType.TYPE_STRUCTUREPOSTAL)
								{
									// A matching row means the row already exists locally, so
									// it is removed from the caller's contact and not inserted
									// again.
									if(compareSameType(dataOld, dataAdd))
									{
										itemAdd.getDataList().remove(dataAdd);
										i--;
										find = true;
										break;
									}
								}else
								{
									if(sb.length() > 0)
									{
										sb.append(",");
									}
									count++;
									sb.append(dataOld.getId());
									// Ids are deleted in groups of 100 so the "_id in(...)" clause
									// stays bounded.
									if(count >= 100)
									{
										cr.delete(ContactsContract.Data.CONTENT_URI, "_id in(" + sb.toString() + ")", null);
										sb.delete(0, sb.length());
										count = 0;
									}
									break;
								}
							}
						}
						if(!find)
						{
							// itemOld came from getList(addList), so its id is a raw contact id,
							// and the new row is attached to it directly without a back reference.
							tempList.add(this.createInsertOperateionByRawcId(dataAdd, itemOld.getId()));
						}
						// tempList holds at most one operation. When adding it would reach 500,
						// pending deletes run first, then the collected batch. This way the rows
						// being replaced are always deleted before a batch of inserts is applied,
						// here and after the loop.
						if(operatorList.size()+tempList.size() < 500)
						{
							operatorList.addAll(tempList);
							tempList.clear();
						}else
						{
							if(count > 0)
							{
								cr.delete(ContactsContract.Data.CONTENT_URI, "_id in(" + sb.toString() + ")", null);
								sb.delete(0, sb.length());
								count = 0;
							}
							this.executeOperation(operatorList);
							operatorList.addAll(tempList);
							tempList.clear();
						}
					}else
					{
						// Name entries of a matched contact are dropped, so the local name is
						// kept.
						dataListAdd.remove(dataAdd);
						i--;
					}
				}
			}
		}
		// Leftover deletes run before the remaining insert batch, keeping the same order as inside
		// the loop.
		if(count > 0)
		{
			cr.delete(ContactsContract.Data.CONTENT_URI, "_id in(" + sb.toString() + ")", null);
			sb.delete(0, sb.length());
		}
		if(operatorList.size() > 0)
		{
			executeOperation(operatorList);
		}
		if(insertList.size() > 0)
		{
			insert(insertList);
		}
	}
	
	/**
	 * Inserts each contact as a new raw contact with one Data row per entry, reporting progress as
	 * each entry is queued and after each batch. The raw contact is inserted as a sync adapter
	 * with aggregation suspended.
	 */
	private void insert(ArrayList<Contact> list,Progress progress,Handler handler)
	{
		if (list.size() != 0)
		{
			int max = 499;
			ArrayList<ContentProviderOperation> operatorList = new ArrayList<ContentProviderOperation>();
			for (Contact item1 : list)
			{

				// The check runs before a contact is added, so a contact's raw insert and all its
				// data inserts land in one batch, which their back references need. Example: with
				// 490 ops queued, a contact with 10 entries needs 11, and 501 is at least 499, so
				// the queue is flushed first and the contact starts at index 0.
				if (operatorList.size() + item1.getDataList().size() + 1 >= max)
				{
					executeOperation(operatorList);
					refreshProgress(handler,progress);
				}

				Uri.Builder uriBuilder = ContactsContract.RawContacts.CONTENT_URI.buildUpon();
				uriBuilder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
				Uri uri = uriBuilder.build();
				ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation.newInsert(uri);
				cpoBuilder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED);
				ContentProviderOperation contentProviderOperation = cpoBuilder.build();
				// pos is the index of the raw contact insert within the batch; each data insert
				// points back to it.
				int pos = operatorList.size();
				operatorList.add(contentProviderOperation);

				for (ContactData data : item1.getDataList())
				{
					operatorList.add(createInsertOperateion(data, pos));
					progress.addOk();
				}			
			}
			if(operatorList.size() > 0)
			{
				executeOperation(operatorList);
				refreshProgress(handler,progress);
			}
		}
	}

	/**
	 * Same batching as the overload above, without progress reporting.
	 */
	private void insert(ArrayList<Contact> list)
	{
		if (list.size() != 0)
		{
			int max = 499;
			ArrayList<ContentProviderOperation> operatorList = new ArrayList<ContentProviderOperation>();
			for (Contact item1 : list)
			{

				if (operatorList.size() + item1.getDataList().size() + 1 >= max)
				{
					executeOperation(operatorList);
				}

				Uri.Builder uriBuilder = ContactsContract.RawContacts.CONTENT_URI.buildUpon();
				uriBuilder.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
				Uri uri = uriBuilder.build();
				ContentProviderOperation.Builder cpoBuilder = ContentProviderOperation.newInsert(uri);
				cpoBuilder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE, ContactsContract.RawContacts.AGGREGATION_MODE_SUSPENDED);
				ContentProviderOperation contentProviderOperation = cpoBuilder.build();
				int pos = operatorList.size();
				operatorList.add(contentProviderOperation);

				for (ContactData data : item1.getDataList())
				{
					operatorList.add(createInsertOperateion(data, pos));
				}			
			}
			if(operatorList.size() > 0)
			{
				executeOperation(operatorList);
			}
		}
	}
	
	/**
	 * Applies transList to the device contacts, matching on display name. Entries marked for
	 * deletion remove matching local rows, and new entries are inserted. Incoming contacts with no
	 * local match are inserted as new raw contacts. Progress is sent to handler as a percent of
	 * all incoming entries. transList and its contacts' data lists are changed in place.
	 */
	public void sync(ArrayList<Contact> transList, Handler handler)
	{
		RemObserver.LOCK_CONTACT = true;
		int count = 0;
		for(Contact item : transList)
		{
			// count is the total of incoming entries and is the denominator for every progress
			// percent.
			count += item.getDataList().size();
		}
		if(count != 0)
		{
			
			handler.sendMessage(handler.obtainMessage(Msg.REFRESH_PROGRESS, 0));
			
			// Unlike fuseToSystem, local raw contacts that share a name are kept as separate
			// contacts in one list per name.
			HashMap<String,ArrayList<Contact>> map = new HashMap<String,ArrayList<Contact>>();
			ArrayList<Contact> systemList = this.getList(transList);
			for(Contact item : systemList)
			{
				ArrayList<Contact> mapList = map.get(item.getDisplayName());
				if(mapList == null)
				{
					mapList = new ArrayList<Contact>();
					mapList.add(item);
					map.put(item.getDisplayName(), mapList);
				}else
				{
					mapList.add(item);
				}
			}
			
			ArrayList<Contact> insertList = new ArrayList<Contact>();
			Progress progress = new Progress();
			progress.setCount(count);
			// First pass: contacts with no local match. Deletion-marked entries have nothing to
			// delete, so they are dropped and counted as done. If anything remains, the contact is
			// queued for insert, and a name entry built from its display name is added when it has
			// none. Each handled contact is removed from transList, so the second pass sees only
			// matched contacts.
			for(int i = 0;i<transList.size();i++)
			{
				Contact item = transList.get(i);
				ArrayList<Contact> mapList = map.get(item.getDisplayName());
				if(mapList == null)
				{
					for(int j = 0;j<item.getDataList().size();j++)
					{
						if(item.getDataList().get(j).isDel())
						{
							item.getDataList().remove(j);
							j--;
							progress.setOk(progress.getOk() + 1);
						}
					}
					if(item.getDataList().size() > 0)
					{
						insertList.add(item);
						boolean find = false;
						for(ContactData data : item.getDataList())
						{
							if(data.getMimeType() == MimeType.TYPE_STRUCTUREDNAME)
							{
								find = true;
								break;
							}
						}
						if(!find)
						{
							if(!item.getDisplayName().equals(""))
							{
								ContactData add = new ContactData();
								add.setMimeType(MimeType.TYPE_STRUCTUREDNAME);
								HashMap<String, String> tempMap = new HashMap<String, String>();
								tempMap.put("DISPLAY_NAME",item.getDisplayName());
								tempMap.put("GIVEN_NAME", item.getDisplayName());
								add.setValue(JsonTool.buildMapToJson(tempMap, true));
								item.getDataList().add(add);
							}
						}
					}
					transList.remove(i);
					i--;
				}
			}
			// The insert overload with progress counts each entry it queues, so progress here
			// moves on from the dropped deletions to the inserted entries.
			this.refreshProgress(handler, progress);
			this.insert(insertList, progress, handler);
			insertList.clear();
			ContentResolver cr = context.getContentResolver();
			DeleteHelper dhData = new DeleteHelper();
			DeleteHelper dhRaw = new DeleteHelper();
			ArrayList<ContentProviderOperation> operatorList = new ArrayList<ContentProviderOperation>();
			for (Contact transItem : transList)
			{
				// The limits are checked before each contact, so one contact can push a delete
				// list past 100 ids before it is flushed.
				if (dhData.getCount() > 100)
				{
					cr.delete(ContactsContract.Data.CONTENT_URI, "_id in(" + dhData.getString() + ")", null);
					dhData.clear();
				}
				if (dhRaw.getCount() > 100)
				{
					cr.delete(ContactsContract.RawContacts.CONTENT_URI, "_id in(" + dhRaw.getString() + ")", null);
					dhRaw.clear();
				}
				// executeOperation clears the list, so inserts after this point start a new batch.
				if (operatorList.size() > 300)
				{
					executeOperation(operatorList);
				}
				this.refreshProgress(handler, progress);
				
				ArrayList<Contact> mapList = map.get(transItem.getDisplayName());
				if(mapList != null)
				{
					// Remembers whether the incoming contact carried a name entry; that choice
					// decides below whether its remaining entries are inserted or the local
					// contacts are only cleaned up.
					ContactData displayName = null;
					for(int i=0;i<transItem.getDataList().size();i++)
					{
						ContactData data = transItem.getDataList().get(i);
						if(data.getMimeType() == MimeType.TYPE_STRUCTUREDNAME)
						{
							displayName = data;
							transItem.getDataList().remove(i);
							i--;
							progress.addOk();
						}else
						{
							
							
							// A deletion-marked entry deletes, in every local raw contact of that
							// name, each row of the same type that compareSameType matches, and
							// every local photo whatever its value. The local rows are also
							// removed from their lists, so the later checks see only what
							// survives.
							if(data.isDel())
							{
								for(Contact local : mapList)
								{
									for(int j=0;j<local.getDataList().size();j++)
									{
										ContactData localData = local.getDataList().get(j);
										if(data.getMimeType() == localData.getMimeType())
										{
											if(data.getMimeType() == MimeType.TYPE_PHOTO)
											{
												dhData.append(localData.getId());
												local.getDataList().remove(j);
												j--;
											} else
											{
												if (compareSameType(data, localData))
												{
													dhData.append(localData.getId());
													local.getDataList().remove(j);
													j--;
												} 
											}
										}
									}
								}
								transItem.getDataList().remove(i);
								i--;
								progress.addOk();
							}else if(!data.isDel() && data.getMimeType() == MimeType.TYPE_PHOTO)
							{
								for(Contact local : mapList)
								{
									for(int j=0;j<local.getDataList().size();j++)
									{
										ContactData localData = local.getDataList().get(j);
										if(data.getMimeType() == localData.getMimeType())
										{
											dhData.append(localData.getId());
											local.getDataList().remove(j);
											j--;
										}
									}
								}
							}
						}
					}
					
					
					// Local organization rows whose company, department, label and title all
					// decode to blank are deleted. A row whose value does not parse as JSON is
					// left alone.
					for(Contact local : mapList)
					{
						for(int i=0;i<local.getDataList().size();i++)
						{
								ContactData localData = local.getDataList().get(i);
								if(localData.getMimeType() == MimeType.TYPE_ORGANIZATION)
								{
									try
									{
										JSONObject json = new JSONObject(localData.getValue());
										String company = JsonTool.getJsonString(json, "COMPANY");
										if (company == null)
											company = "";
										else
											company = Base64.decodeString2String(company).trim();
										String department = JsonTool.getJsonString(json, "DEPARTMENT");
										if (department == null)
											department = "";
										else
											department = Base64.decodeString2String(department).trim();
										String label = JsonTool.getJsonString(json, "LABEL");
										if (label == null)
											label = "";
										else
											label = Base64.decodeString2String(label).trim();
										String title = JsonTool.getJsonString(json, "TITLE");
										if (title == null)
											title = "";
										else
											title = Base64.decodeString2String(title).trim();
										if (company.equals("") && department.equals("") && label.equals("") && title.equals(""))
										{
											dhData.append(localData.getId());
											local.getDataList().remove(i);
											i--;
										}
									} catch (Exception e)
									{
										e.printStackTrace();
									}
								}
						}
					}
					// With no incoming name entry and a non-empty name, extra local raw contacts
					// that now hold a single row are deleted, until one raw contact is left. The
					// remaining incoming entries are then inserted onto the first local raw
					// contact. Example: local raw contacts A(1 row), B(3), C(1) become [B], and
					// the entries go to B.
					if(displayName == null && !transItem.getDisplayName().equals(""))
					{
						if(transItem.getDataList().size() > 0)
						{
							// mapList is never empty here, and the loop stops once it holds one
							// contact, so get(0) below always has a target.
							if(mapList.size() > 1)
							{
								for(int j = 0;j<mapList.size();j++)
								{
									Contact local = mapList.get(j);
									if(local.getDataList().size() == 1)
									{
										dhData.append(local.getDataList().get(0).getId());
										local.getDataList().remove(0);
										dhRaw.append(local.getId());
										mapList.remove(j);
										j--;
										if(mapList.size() == 1)
										{
											break;
										}
									}
								}
							}
						
							for(ContactData data : transItem.getDataList())
							{
								operatorList.add(createInsertOperateionByRawcId(data, mapList.get(0).getId()));
								progress.addOk();
							}
						}
					}else
					{
						
						// In this branch no inserts are queued for the remaining incoming entries;
						// only local raw contacts left with just a name row, or with no rows, are
						// queued for deletion.
						for(Contact local : mapList)
						{
							if(local.getDataList().size() == 1 && local.getDataList().get(0).getMimeType() == MimeType.TYPE_STRUCTUREDNAME)
							{
								dhData.append(local.getDataList().get(0).getId());
								dhRaw.append(local.getId());
							}else if(local.getDataList().size() == 0)
							{
								dhRaw.append(local.getId());
							}
						}
					}
				}
			}
			if(dhData.getCount() > 0)
			{
				cr.delete(ContactsContract.Data.CONTENT_URI, "_id in(" + dhData.getString() + ")", null);
				dhData.clear();
			}
			if(dhRaw.getCount() > 0)
			{
				// Deleting through RawContacts.CONTENT_URI without the sync-adapter parameter
				// marks the rows deleted, and the DELETED=0 filter in getList then leaves them
				// out.
				cr.delete(ContactsContract.RawContacts.CONTENT_URI, "_id in(" + dhRaw.getString() + ")", null);
				dhRaw.clear();
			}
			if(operatorList.size() > 0)
			{
				executeOperation(operatorList);
			}
			this.refreshProgress(handler, progress);
			RemObserver.LOCK_CONTACT = false;
		}else
		{
			// Nothing to write: this branch sends message 1 with the success text and no progress.
			RemObserver.LOCK_CONTACT = false;
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(1, context.getString(R.string.toast_sync_success)));
		}
	}
	
	/**
	 * Builds a Data insert whose raw contact id is taken from the result of operation pos in the
	 * same batch, so it must be applied in the same applyBatch call as that RawContacts insert.
	 */
	private ContentProviderOperation createInsertOperateion(ContactData data,int pos)
	{
		Uri.Builder uriBuilderName = ContactsContract.Data.CONTENT_URI.buildUpon();
		uriBuilderName.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
		Uri uriName = uriBuilderName.build();
		ContentProviderOperation.Builder cpoBuilderName = ContentProviderOperation.newInsert(uriName);
		cpoBuilderName.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, pos);
		cpoBuilderName.withValue(ContactsContract.Data.MIMETYPE, MimeType.getTypeString(data.getMimeType()));
		this.buildColumnValue(cpoBuilderName, data);
		ContentProviderOperation cpoName = cpoBuilderName.build();
		return cpoName;
	}
	
	/**
	 * Copies an entry's stored value into the builder's columns. A photo is decoded from Base64
	 * into data15. Other types have their value parsed as JSON, and for each key the type's helper
	 * lists, the Base64-decoded string goes into the column that helper maps it to. Missing keys
	 * and unmapped columns are skipped. Unparseable JSON is printed and leaves only the raw
	 * contact id and mime type on the insert.
	 */
	private void buildColumnValue(ContentProviderOperation.Builder cpoBuilderName,ContactData data)
	{
		if(data.getMimeType() == MimeType.TYPE_PHOTO)
		{
			cpoBuilderName.withValue("data15", com.zenlevan.tools.Base64.decode(data.getValue()));
		}else
		{
			try
			{
				JSONObject json = new JSONObject(data.getValue());
				if (data.getMimeType() == MimeType.TYPE_EMAIL)
				{
					for (String key : com.zenlevan.contact.Email.getList())
					{
						String columnName = com.zenlevan.contact.Email.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_EVENT)
				{
					for (String key : com.zenlevan.contact.Event.getList())
					{
						String columnName = com.zenlevan.contact.Event.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_IM)
				{
					for (String key : com.zenlevan.contact.Im.getList())
					{
						String columnName = com.zenlevan.contact.Im.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_NICKNAME)
				{
					for (String key : com.zenlevan.contact.Nickname.getList())
					{
						String columnName = com.zenlevan.contact.Nickname.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_NOTE)
				{
					for (String key : com.zenlevan.contact.Note.getList())
					{
						String columnName = com.zenlevan.contact.Note.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_ORGANIZATION)
				{
					for (String key : com.zenlevan.contact.Organization.getList())
					{
						String columnName = com.zenlevan.contact.Organization.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_PHONE)
				{
					for (String key : com.zenlevan.contact.Phone.getList())
					{
						String columnName = com.zenlevan.contact.Phone.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_RELATION)
				{
					for (String key : com.zenlevan.contact.Relation.getList())
					{
						String columnName = com.zenlevan.contact.Relation.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_STRUCTUREDNAME)
				{
					for (String key : com.zenlevan.contact.StructuredName.getList())
					{
						String columnName = com.zenlevan.contact.StructuredName.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_STRUCTUREPOSTAL)
				{
					for (String key : com.zenlevan.contact.StructuredPostal.getList())
					{
						String columnName = com.zenlevan.contact.StructuredPostal.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				} else if (data.getMimeType() == MimeType.TYPE_WEBSITE)
				{
					for (String key : com.zenlevan.contact.Website.getList())
					{
						String columnName = com.zenlevan.contact.Website.getColumnName(key);
						String value = this.getJsonValue(json, key);
						if (columnName != null && value != null)
						{
							cpoBuilderName.withValue(columnName, Base64.decodeString2String(value));
						}

					}
				}
			
				
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the string under key, or null when the key is missing or the lookup throws, which
	 * lets buildColumnValue skip absent fields.
	 */
	private String getJsonValue(JSONObject json,String key)
	{
		String s = null;
		try
		{
			s = json.getString(key);
		} catch (JSONException e)
		{
		}
		return s;
	}
	
	/**
	 * Same as createInsertOperateion, but it attaches the row to an existing raw contact id, so
	 * the operation can go into any batch.
	 */
	private ContentProviderOperation createInsertOperateionByRawcId(ContactData data,int rawc_id)
	{
		Uri.Builder uriBuilderName = ContactsContract.Data.CONTENT_URI.buildUpon();
		uriBuilderName.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true");
		Uri uriName = uriBuilderName.build();
		ContentProviderOperation.Builder cpoBuilderName = ContentProviderOperation.newInsert(uriName);
		cpoBuilderName.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawc_id);
		cpoBuilderName.withValue(ContactsContract.Data.MIMETYPE, MimeType.getTypeString(data.getMimeType()));
		this.buildColumnValue(cpoBuilderName, data);
		ContentProviderOperation cpoName = cpoBuilderName.build();
		return cpoName;
	}
	
	/**
	 * Runs the batch and clears it. The list is cleared even if applyBatch fails, so a rejected
	 * batch is not carried into the next one.
	 */
	private void executeOperation(ArrayList<ContentProviderOperation> operatorList)
	{
		if (operatorList.size() != 0)
		{
			try
			{
				ContentResolver cr = context.getContentResolver();
				// Failures are only printed; the caller is not told, and the following batches
				// still run.
				cr.applyBatch(ContactsContract.AUTHORITY, operatorList);
			} catch (RemoteException e)
			{
				e.printStackTrace();
			} catch (OperationApplicationException e)
			{
				e.printStackTrace();
			} finally
			{
				operatorList.clear();
			}
		}
	}
	
	/**
	 * Decides whether two entries count as the same record. Different types never match. Any two
	 * name entries match. Photos match when both values are non-empty and equal, or, when either
	 * is empty, on length and CRC. Event, postal, organization and IM compare their whole JSON
	 * value. Other types compare only their encoded key field, so two phones with the same number
	 * match even when their TYPE differs.
	 */
	public static boolean compareSameType(ContactData data1,ContactData data2)
	{
		if (data1.getMimeType() == data2.getMimeType())
		{
			if (data1.getMimeType() == MimeType.TYPE_STRUCTUREDNAME)
			{
				return true;
			} else if (data1.getMimeType() == MimeType.TYPE_PHOTO)
			{
				if(data1.getValue() != null && !data1.getValue().equals("") && data2.getValue() != null && !data2.getValue().equals(""))
				{
					if(data1.getValue().equals(data2.getValue()))
					{
						return true;
					}else
					{
						return false;
					}
				}else
				{
					// Each side's length and CRC come from its value when it has one, otherwise
					// from the LENGTH and CRC fields of the JSON in its data. A side with neither,
					// or with unparseable data, makes the result false.
					int len1 = 0;
					String crc1 = "";
					if(!data1.getValue().equals(""))
					{
						len1 = data1.getValue().length();
						crc1 = MyCRC.getCRC(data1.getValue());
					}else
					{
						if(!data1.getData().equals(""))
						{
							try
							{
								JSONObject json = new JSONObject(data1.getData());
								len1 = JsonTool.getJsonInteger(json, "LENGTH");
								crc1 = JsonTool.getJsonString(json, "CRC");
							} catch (JSONException e)
							{
								e.printStackTrace();
								return false;
							}
						}else
						{
							return false;
						}
					}
					
					int len2 = 0;
					String crc2 = "";
					if(!data2.getValue().equals(""))
					{
						len2 = data2.getValue().length();
						crc2 = MyCRC.getCRC(data2.getValue());
					}else
					{
						if(!data2.getData().equals(""))
						{
							try
							{
								JSONObject json = new JSONObject(data2.getData());
								len2 = JsonTool.getJsonInteger(json, "LENGTH");
								crc2 = JsonTool.getJsonString(json, "CRC");
							} catch (JSONException e)
							{
								e.printStackTrace();
								return false;
							}
						}else
						{
							return false;
						}
					}
					// A zero length or an empty CRC never matches, even when both sides agree on
					// it.
					if(len1 == 0 || crc1.equals("") || len1 != len2 || !crc1.equals(crc2))
					{
						return false;
					}else
					{
						return true;
					}
				}
				
				
			} else if (data1.getMimeType() == MimeType.TYPE_EVENT || data1.getMimeType() == MimeType.TYPE_STRUCTUREPOSTAL || data1.getMimeType() == MimeType.TYPE_ORGANIZATION || data1.getMimeType() == MimeType.TYPE_IM)
			{
				if(data1.getValue().equals(data2.getValue()))
				{
					return true;
				}else
				{
					return false;
				}
			} else
			{
				
				// For types not named above, the key field set by putValue decides; entries whose
				// key fields differ fall through to false.
				if (data1.getData().equals(data2.getData()))
				{
					return true;
				}
			}
		} 
		return false;
	}
	
	/**
	 * Adds key with the trimmed value Base64-encoded, leaving null or blank values out so the JSON
	 * only holds real content.
	 */
	public void buildColumn(JSONObject json,String key,String value)
	{
		if(value != null)
		{
			value = value .trim();
			if (!value.equals(""))
			{
				try
				{
					json.put(key, com.zenlevan.tools.Base64.encodeString2String(value));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Sends the whole-number percent done, but only when it changed since the last send, so at
	 * most about a hundred messages go out per run. Example: ok 37 of count 120 gives 3700/120 =
	 * 30. sync only reaches this with a nonzero count.
	 */
	private void refreshProgress(Handler handler,Progress progress)
	{
		if(handler != null)
		{
			int p = progress.getOk() * 100 / progress.getCount();
			if (progress.getPercent() != p)
			{
				progress.setPercent(p);
				handler.sendMessage(handler.obtainMessage(Msg.REFRESH_PROGRESS, p));
			}
		}
	}
	/**
	 * Collects ids into the comma-joined list used in "_id in(...)" deletes, and counts them so
	 * callers can flush at a size limit.
	 */
	private class DeleteHelper
	{
		private StringBuffer sb = new StringBuffer();
		private int count = 0;
		
		public String getString()
		{
			return sb.toString();
		}
		
		public void append(int id)
		{
			if(sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append(id);
			count++;
		}
		
		public void clear()
		{
			sb.delete(0, sb.length());
			count = 0;
		}
		
		public int getCount()
		{
			return count;
		}
		
	}
	/**
	 * Progress of sync: count is the total of incoming entries, ok the number handled, and percent
	 * the last value sent, which refreshProgress uses to skip repeats.
	 */
	private class Progress
	{
		private int count = 0;
		private int ok = 0;
		private int percent = 0;
		public int getCount()
		{
			return count;
		}
		public void setCount(int count)
		{
			this.count = count;
		}
		public int getOk()
		{
			return ok;
		}
		public void setOk(int ok)
		{
			this.ok = ok;
		}
		public int getPercent()
		{
			return percent;
		}
		public void setPercent(int percent)
		{
			this.percent = percent;
		}
		
		public void addOk()
		{
			ok++;
		}
	}
}

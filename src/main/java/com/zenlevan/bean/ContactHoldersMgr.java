/*
 * Keeps a per-user snapshot of the last synced contacts and uses it to compute and apply contact
 * sync changes. The snapshot is a ContactHolders object, Java-serialized and gzip-compressed into
 * a file in the app's data directory. getSyncTrans compares the device's contacts with the
 * snapshot and builds an outgoing TransContact that holds only added and deleted data items, and
 * it keeps that diff in chanageList. actionSyncTrans takes the server's reply, merges the kept
 * local diff and the server's changes into a freshly loaded snapshot, writes the server changes to
 * the device, and saves the snapshot under the server's version. The two calls share chanageList,
 * so they must run in that order on the same instance.
 */
package com.zenlevan.bean;

import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.zenlevan.android.R;
import com.zenlevan.config.Msg;
import com.zenlevan.contact.MimeType;
import com.zenlevan.tools.MyCRC;
import com.zenlevan.tools.Tools;
import com.zenlevan.transmission.TransContact;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactHoldersMgr implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Suffix of the snapshot file name; the user id goes in front of it, so user 42 gives
     * "42-contact.gz".
     */
    private final String fileName = "-contact.gz";
    private Context context;
    /**
     * Local changes found by the last getSyncTrans. getSyncTrans clears the list at its start, and
     * actionSyncTrans merges it into the snapshot and then clears it.
     */
    private ArrayList<Contact> chanageList = new ArrayList<Contact>();

    public ContactHoldersMgr(Context context) {
        this.context = context;
    }

    /**
     * Loads the snapshot for a user. User id 0 gets an empty ContactHolders without touching disk.
     * A missing file, an unknown package name or any read or cast failure also yields a new
     * ContactHolders, so callers get a fallback object instead of an exception.
     */
    private ContactHolders getAlreadyBackup(int userid) {
        ContactHolders holders = null;

        if (userid == 0) {
            holders = new ContactHolders();
        } else {
            String packageName = Tools.getPackageName(context);
            if (packageName != null) {
                String path = "/data/data/" + packageName + "/" + userid + fileName;
                File file = new File(path);
                if (file.exists()) {
                    FileInputStream fis = null;
                    GZIPInputStream gis = null;
                    ObjectInputStream ois = null;
                    try {
                        fis = new FileInputStream(file);
                        gis = new GZIPInputStream(fis);
                        ois = new ObjectInputStream(gis);
                        // Reads the single object that saveAlreadyBackup writes; anything of
                        // another type fails the cast and drops into the fallback below.
                        holders = (ContactHolders) ois.readObject();
                        ois.close();
                        gis.close();
                        fis.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // The file's contents are ignored for this call. The streams opened so far
                        // are then closed one by one, each close guarded on its own because later
                        // streams may not have been created yet.
                        holders = new ContactHolders();

                        try {
                            ois.close();
                        } catch (Exception e) {
                        }
                        try {
                            gis.close();
                        } catch (Exception e2) {
                        }
                        try {
                            fis.close();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    holders = new ContactHolders();
                }
            } else {
                holders = new ContactHolders();
            }
        }
        return holders;
    }

    /**
     * Writes the snapshot for a user to the same path getAlreadyBackup reads, replacing any
     * earlier file. User id 0 and an unknown package name write nothing. Write errors are printed
     * and swallowed, so the caller cannot tell whether the save happened.
     */
    private void saveAlreadyBackup(ContactHolders holders, int userid) {
        if (userid != 0) {
            String packageName = Tools.getPackageName(context);
            if (packageName != null) {
                String path = "/data/data/" + packageName + "/" + userid + "-contact.gz";
                FileOutputStream fos = null;
                GZIPOutputStream gos = null;
                ObjectOutputStream oos = null;
                try {
                    fos = new FileOutputStream(path);
                    gos = new GZIPOutputStream(fos);
                    oos = new ObjectOutputStream(gos);

                    oos.writeObject(holders);
                    oos.flush();

                    gos.flush();

                    fos.flush();

                    oos.close();
                    gos.close();
                    oos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();

                    try {
                        oos.close();
                    } catch (Exception e) {
                    }
                    try {
                        gos.close();
                    } catch (Exception e) {
                    }
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Builds the request sent to the server. ContactMgr supplies the device's contacts with
     * duplicates removed, and these are compared with the stored snapshot. The result carries the
     * snapshot's version and the changed contacts, and the same list is kept in chanageList for
     * actionSyncTrans.
     */
    public TransContact getSyncTrans(int userid) {
        TransContact trans;
        chanageList.clear();

        ContactMgr contactMgr = new ContactMgr(context);
        ArrayList<Contact> list = contactMgr.exclusionRepeatList(contactMgr.getList());
        // With no contacts on the device, the request goes out at version 0 without a list being
        // set. The stored snapshot is also reset to a new, empty ContactHolders.
        if (list.size() == 0) {
            trans = new TransContact();
            trans.setMethod(1);
            TelephonyManager tc = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            trans.setDeviceId(tc.getDeviceId());

            trans.setVerion(0);
            ContactHolders holders = new ContactHolders();
            this.saveAlreadyBackup(holders, userid);
        } else {
            ContactHolders holders = getAlreadyBackup(userid);
            // A snapshot at version 0 gives no base to diff against, so every device contact is
            // sent as a change.
            if (holders.getVersion() == 0) {
                chanageList = list;
            } else {

                // The snapshot map serves as scratch space for the diff. Every stored data item is
                // first flagged deleted, and items still present on the device are then removed,
                // so whatever stays flagged is gone from the device. Only this in-memory copy is
                // altered; the file is not rewritten here.
                HashMap<String, Contact> versionMap = holders.getMap();

                Iterator<Entry<String, Contact>> iterator = versionMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Contact item = iterator.next().getValue();
                    for (ContactData itemData : item.getDataList()) {
                        itemData.setDel(true);
                    }
                }

                // Contacts are matched by display name only. Example: snapshot Ann has phones A
                // and B, and device Ann has A and C. A matches and is removed from both sides,
                // while C has no match and stays. Ann ends as [B deleted, C new], which is the
                // change to send.
                for (Contact item : list) {
                    Contact mapItem = versionMap.get(item.getDisplayName());
                    if (mapItem != null) {
                        for (int i = 0; i < item.getDataList().size(); i++) {
                            ContactData data = item.getDataList().get(i);

                            boolean find = false;
                            for (int j = 0; j < mapItem.getDataList().size(); j++) {
                                ContactData dataMap = mapItem.getDataList().get(j);
                                if (dataMap.getMimeType() == data.getMimeType()) {
                                    // compareSameType decides whether two items hold the same
                                    // value. Every matching snapshot copy is removed, not just the
                                    // first, and j steps back after a removal so the next element
                                    // is not skipped.
                                    if (ContactMgr.compareSameType(dataMap, data)) {
                                        find = true;
                                        mapItem.getDataList().remove(j);
                                        j--;
                                    } else {
                                        // A stored photo that differs from the device's photo is
                                        // dropped instead of being sent as a deletion, so a
                                        // changed photo travels only as the new item.
                                        if (dataMap.getMimeType() == MimeType.TYPE_PHOTO) {
                                            mapItem.getDataList().remove(j);
                                            j--;
                                        }
                                    }
                                }
                            }

                            // Unchanged device items are removed from the device list, so only new
                            // items remain to be appended below.
                            if (find) {
                                item.getDataList().remove(i);
                                i--;
                            }
                        }

                        if (item.getDataList().size() > 0) {
                            mapItem.getDataList().addAll(item.getDataList());
                        }

                        // Every item of this contact matched, which means nothing changed, so the
                        // contact is left out of the request.
                        if (mapItem.getDataList().size() == 0) {
                            versionMap.remove(mapItem.getDisplayName());
                        }

                    } else {
                        // A name missing from the snapshot is a new contact and goes in whole,
                        // unless it has no data.
                        if (item.getDataList().size() > 0)
                            versionMap.put(item.getDisplayName(), item);
                    }
                }

                // Per name, the map now holds only flagged deletions and new items. This includes
                // snapshot contacts absent from the device, whose items all stay flagged deleted.
                // The whole map becomes the change list.
                Iterator<Entry<String, Contact>> iterators = versionMap.entrySet().iterator();
                while (iterators.hasNext()) {
                    Entry<String, Contact> entry2 = iterators.next();
                    chanageList.add(entry2.getValue());
                }
            }
            trans = new TransContact();
            trans.setList(chanageList);
            trans.setMethod(1);
            TelephonyManager tc = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            trans.setDeviceId(tc.getDeviceId());

            // The request carries the version of the snapshot the diff was computed against.
            trans.setVerion(holders.getVersion());

        }

        return trans;
    }

    // return verion
    public int actionSyncTrans(TransContact trans, Handler handler, Handler myHandler, int userid) {
        // Applies the server's reply; either handler may be null. A nonzero reply version leads to
        // merging and storing changes, recording the sync time, notifying handler and returning
        // that version. A reply version of 0 resets the stored snapshot to an empty one at version
        // 0 and returns 0, so the next getSyncTrans treats every contact as changed.
        SyncStatusMgr syncStatusMgr;
        HashMap<String, SyncStatus> map;
        SyncStatus status;
        int verion = 0;
        if (trans.getVerion() != 0) {
            if (myHandler != null) {
                myHandler.sendMessage(myHandler.obtainMessage(Msg.UPDATE_PROGRESS_TITLE,
                        context.getString(R.string.sync_processing)));
            }
            ArrayList<Contact> transList = trans.getList();
            // When neither side has changes, only the stored version is updated, and the file is
            // rewritten only if that version differs.
            if (transList.size() == 0 && chanageList.size() == 0) {
                ContactHolders holders = this.getAlreadyBackup(userid);
                if (trans.getVerion() != holders.getVersion()) {
                    holders.setVersion(trans.getVerion());
                    this.saveAlreadyBackup(holders, userid);
                }
            } else {
                // first merge local changed data
                ContactHolders holders = this.getAlreadyBackup(userid);
                // The snapshot is reloaded from disk, so the copy altered in getSyncTrans is not
                // reused. Local changes are merged before the server's, so where both touch the
                // same item the server's change is applied last.
                HashMap<String, Contact> map2 = holders.getMap();

                this.margeList(map2, this.chanageList);
                chanageList.clear();
                this.margeList(map2, transList);
                ContactMgr itemMgr = new ContactMgr(context);
                // Writes the server's changes into the device's contacts and reports progress
                // through myHandler.
                itemMgr.sync(transList, myHandler);
                if (myHandler != null) {
                    myHandler.sendMessage(myHandler.obtainMessage(Msg.UPDATE_PROGRESS_TITLE,
                            context.getString(R.string.updating_version_data)));
                }
                // Photos are reduced to a length and CRC summary before saving, so the stored
                // snapshot holds no image bytes.
                remarkImage(map2);
                holders.setVersion(trans.getVerion());
                this.saveAlreadyBackup(holders, userid);
                if (myHandler != null) {
                    myHandler.sendMessage(myHandler.obtainMessage(Msg.UPDATE_PROGRESS_TITLE,
                            context.getString(R.string.updating_version_data_ok)));
                }
            }
            syncStatusMgr = new SyncStatusMgr(context);
            map = syncStatusMgr.get();
            // Records the sync time under the user id plus "-1", for example "42-1" for user 42.
            // The 1 is the same value passed as SyncStatus's first argument.
            status = new SyncStatus(1, (new Date()).getTime());
            map.put(userid + "-" + 1, status);
            syncStatusMgr.save(map);

            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(Msg.REFRESH_LAST_SYNC_TIME,
                        Integer.valueOf(1)));
                handler.sendMessage(handler.obtainMessage(Msg.REFRESH_SERVER_CONTACT_COUNT,
                        trans.getResult()));
                handler.sendEmptyMessage(Msg.LOAD_CONTACT_COUNT);
                handler.sendMessage(handler.obtainMessage(1,
                        context.getString(R.string.toast_sync_success)));
            }
            verion = trans.getVerion();
        } else {
            ContactHolders holders = new ContactHolders();
            holders.setVersion(0);
            this.saveAlreadyBackup(holders, userid);
        }

        return verion;

    }

    /**
     * Applies a change list, in list order, to a snapshot map keyed by display name. An unknown
     * name is inserted as given. For a known name, each item flagged deleted removes every stored
     * item that compareSameType matches, and each other item is appended. An incoming photo first
     * removes all stored photos, and a contact left with no data is dropped. Example: stored Bob
     * [phone A, photo P] with changes [A deleted, photo Q] gives Bob [Q].
     */
    public void margeList(HashMap<String, Contact> map, ArrayList<Contact> list) {
        for (Contact item : list) {
            Contact mapItem = map.get(item.getDisplayName());
            if (mapItem == null) {
                map.put(item.getDisplayName(), item);
            } else {

                for (ContactData data : item.getDataList()) {
                    if (data.isDel()) {
                        for (int i = 0; i < mapItem.getDataList().size(); i++) {
                            ContactData tempData = mapItem.getDataList().get(i);
                            if (ContactMgr.compareSameType(data, tempData)) {
                                mapItem.getDataList().remove(i);
                                i--;
                            }
                        }
                    } else {
                        if (data.getMimeType() == MimeType.TYPE_PHOTO) {
                            for (int i = 0; i < mapItem.getDataList().size(); i++) {
                                ContactData tempData3 = mapItem.getDataList().get(i);
                                if (tempData3.getMimeType() == MimeType.TYPE_PHOTO) {
                                    mapItem.getDataList().remove(i);
                                    i--;
                                }
                            }
                        }
                        mapItem.getDataList().add(data);
                    }

                }

                if (mapItem.getDataList().size() == 0) {
                    map.remove(item.getDisplayName());
                }
            }
        }
    }

    /**
     * Replaces inline photos with a fingerprint. A photo item whose data is empty and whose value
     * is not gets data set to JSON holding the value's length and its MyCRC checksum, and its
     * value is emptied. Summarized items then have nonempty data and are skipped, so a second run
     * changes nothing. If building the JSON fails, the item is left as it was.
     */
    public void remarkImage(HashMap<String, Contact> map) {
        Iterator<Entry<String, Contact>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, Contact> entry = it.next();
            Contact item = entry.getValue();
            for (ContactData itemData : item.getDataList()) {
                if (itemData.getMimeType() == MimeType.TYPE_PHOTO
                        && itemData.getData().equals("")
                        && (!itemData.getValue().equals(""))) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("LENGTH", itemData.getValue().length());
                        json.put("CRC", MyCRC.getCRC(itemData.getValue()));
                        itemData.setData(json.toString());
                        itemData.setValue("");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}

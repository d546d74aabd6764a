/*
 * Keeps download tasks keyed by uuid in a map that is saved per id as a gzip-compressed serialized
 * file, and handles every request through one synchronized operator method chosen by a type code.
 * Each task carries its pending byte ranges as a block string. Allocation builds these ranges once
 * from the task length. Each accepted block is copied into the target file and then cut out of the
 * pending ranges, after which the new blocks and percent are saved. Reads come from the in-memory
 * map, while update, delete and successful writes save the whole map back to disk.
 */
package com.zenlevan.chatfile;

import android.content.Context;

import com.zenlevan.chat.ActivityChatMain;
import com.zenlevan.chat.ThreadChatListener;
import com.zenlevan.tools.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TaskDownloadMgr {

	private Context context = null;
	
	public static final int TYPE_LOAD_ALL = 1; // 返回this.map
	public static final int TYPE_QUERY_PERCENT = 2; // 返回一个百分比
	public static final int TYPE_UPDATE = 3;
	public static final int TYPE_DELETE = 4;
	public static final int TYPE_GET_TASK = 5; // 查找一个
	public static final int TYPE_ALLOCATION_BLOCK = 6; // 分配了块就会返回一个块集合，如果没有分配过，就会在这里分配，并返回给调用端
	public static final int TYPE_SET_BLOCK_WAIT = 7; // 通知，这个块正在下载
	public static final int TYPE_WRITE_BLOCK = 8; // 写文件，如果文件写成功了，就会更新taskdownload，只要返回成功，就是成功了

	private final String fileName = "taskdownload.gz";

	/**
	 * Cache of tasks by uuid for the id in mapId; TYPE_LOAD_ALL hands out this same object to
	 * callers.
	 */
	public HashMap<String, Task> map = null;

	/**
	 * Id whose file the map was loaded from; with id 0 nothing is read from disk.
	 */
	private int mapId = 0;

	public TaskDownloadMgr(Context context) {
		this.context = context;
	}

	/**
	 * Runs one request of the given type on the task map. obj is a uuid, a Task, an Object array
	 * or a SocketDownload depending on type. The result is the map, a percent, a task, a block
	 * list or null. Because the method is synchronized, loads, edits and saves never interleave on
	 * one instance.
	 */
	public synchronized Object operator(int type, Object obj, int id) {

		// The map is loaded for the id of the call, and loaded again whenever a call arrives
		// with a different id, so each id only reads and saves its own tasks.
		if (this.map == null || this.mapId != id) {
			this.map = load(id);
			this.mapId = id;
		}

		// ================ 查询全部
		// TaskDownloadMgr.TYPE_LOAD_ALL
		if (TaskDownloadMgr.TYPE_LOAD_ALL == type) {
			return this.map;
		}

		// ================ 查询百分比
		// TaskDownloadMgr.TYPE_QUERY_PERCENT
		else if (TaskDownloadMgr.TYPE_QUERY_PERCENT == type) {
			String uuid = (String) obj;
			Task task = map.get(uuid);

			// An unknown uuid reports 0 percent rather than null.
			if (task == null) {
				return 0;
			} else {
				return task.getPercent();
			}
		}

		// ================ 更新
		else if (TaskDownloadMgr.TYPE_UPDATE == type) {
			Task task = (Task) obj;
			// Inserts or replaces the task by uuid, then saves the whole map to the id's file.
			map.put(task.getUuid(), task);
			save(this.map, id);
		}

		// ================ 删除
		else if (TaskDownloadMgr.TYPE_DELETE == type) {
			String uuid = (String) obj;
			map.remove(uuid);
			save(this.map, id);
		}

		// ================ 查找单个Task
		else if (TaskDownloadMgr.TYPE_GET_TASK == type) {
			String uuid = (String) obj;
			Task task = map.get(uuid);
			return task;
		}

		// ================ 分配块
		else if (TaskDownloadMgr.TYPE_ALLOCATION_BLOCK == type) {

			Object[] objs = (Object[]) obj;

			// Expects exactly two elements with the uuid first; the second is not read here. Any
			// other length gives an empty list, as does an unknown uuid.
			if (objs.length != 2) {
				return new ArrayList<Block>();
			} else {
				String uuid = (String) objs[0];

				Task task = map.get(uuid);

				if (task == null) {
					return new ArrayList<Block>();
				} else {

					String blocks = task.getBlocks();
					ArrayList<Block> list = null;

					// An empty block string means no ranges exist yet, so both the string and the
					// list are built from the task length and stored through an update.
					if (blocks.equals("")) { // 分配块
						blocks = BlockMgr
								.createBlockJsonString(task.getLength());
						list = BlockMgr.createBlockList(task.getLength());
						task.setBlocks(blocks);
						// The task is saved through the shared manager using the listener's id,
						// not the id passed to this call.
						ActivityChatMain.taskDownloadMgr.operator(
								TaskDownloadMgr.TYPE_UPDATE, task,
								ThreadChatListener.id);
					} else { // 已经分配块了

						list = BlockMgr.convertBlockStringToList(blocks);
					}

					return list;
				}
			}
		}

		// ================ 这个块正在下载，不做处理
		else if (TaskDownloadMgr.TYPE_SET_BLOCK_WAIT == type) {
		}

		// ================ 写文件
		else if (TaskDownloadMgr.TYPE_WRITE_BLOCK == type) {
			System.out.println("->eee1");

			SocketDownload sd = (SocketDownload) obj;

			Task task = map.get(sd.getUuid());

			if (task == null) { // 任务已经不存在了，或者被删除了
				return null;
			} else { // 任务存在

				// A block is accepted only if its byte count equals end minus start plus one. For
				// example, start 41 and end 60 need 20 bytes; otherwise nothing is written.
				if (sd.getBlock() != null && sd.getBlock().getBytes() != null
						&& ((sd.getBlock().getEnd() - sd.getBlock().getStart() + 1) == sd.getBlock()
								.getBytes().length)) { // 块下载成功了

					try {
						System.out.println("->eee2");
						// 写文件
						write(task.getAbsoluteFileName(), task.getLength(),
								sd.getBlock());

						// 更新Task
						ArrayList<Block> list = BlockMgr
								.convertBlockStringToList(task.getBlocks());

						// Subtracts the written range from each pending range. A range inside it
						// is dropped, and the index steps back so the next element is not skipped.
						// An overlap at the front or back is trimmed, and a range containing it is
						// split in two. Example: pending 1..100 and written 41..60 leave 1..40 and
						// 61..100, the second appended at the end of the list.
						for (int ii = 0; ii < list.size(); ii++) {
							Block block = list.get(ii);
							
							if(block.getStart() >= sd.getBlock().getStart() && block.getEnd() <= sd.getBlock().getEnd()){ // 已经拷贝过了
								list.remove(ii);
								ii--;	
								System.out.println("->eee3");
							} else if(block.getStart() >= sd.getBlock().getStart() && block.getStart() <= sd.getBlock().getEnd()) { // xxxxx--------
								block.setStart(sd.getBlock().getEnd() + 1);							
							} else if(block.getEnd() >= sd.getBlock().getStart() && block.getEnd() <= sd.getBlock().getEnd()) { // --------xxxxx
								block.setEnd(sd.getBlock().getStart() - 1);
							} else if(block.getStart() < sd.getBlock().getStart() && block.getEnd() > sd.getBlock().getEnd()) { // -----xxxxx------
								Block block2 = new Block(sd.getBlock().getEnd() + 1, block.getEnd());
								block.setEnd(sd.getBlock().getStart() - 1);
								list.add(block2);
							}
						}

						System.out.println("->eee4");
						
						int percent = BlockMgr.getPercent(list, task.getLength());
						String blocks = BlockMgr.convertListToString(list);
						System.out.println("->eee5" + " percent=" + percent);
						// Blocks and percent are stored and saved only when the list converts to a
						// non-null string.
						if (blocks != null) {
							task.setBlocks(blocks);
							task.setPercent(percent);
							save(this.map, id);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Returns the task even when the block was rejected or the write failed, so null here
			// means only that the task no longer exists.
			return task;
		}

		// Block-wait and any unmatched type, like update and delete, end with null.
		return null;
	}

	/**
	 * Writes one block into the file at its place. Positions are 1-based and inclusive, so start 1
	 * maps to file offset 0 and end may equal length.
	 */
	public void write(String fileName, long length, Block block)
			throws IOException {
		System.out.println("eee2 fileName=" + fileName);

		// Rejects a block outside 1..length, or one whose byte count does not match its range,
		// before any file is touched.
		if (block.getBytes() == null || block.getStart() < 1
				|| block.getEnd() < block.getStart()
				|| block.getEnd() > length
				|| (block.getEnd() - block.getStart() + 1) != block.getBytes().length) {
			throw new IOException("block out of range: start="
					+ block.getStart() + " end=" + block.getEnd()
					+ " length=" + length);
		}

		File file = new File(fileName);

		// 文件不存在则创建出父目录
		if (!file.exists()) {
			// Parent directories are made for a new file; RandomAccessFile in rw mode then creates
			// the file itself.
			file.getParentFile().mkdirs();
		}

		RandomAccessFile rar = new RandomAccessFile(fileName, "rw");

		try {
			// 先将该文件的大小设为length
			if (rar.length() != length) {
				rar.setLength(length);
			}

			// Seek is zero-based, hence start minus one.
			rar.seek(block.getStart() - 1);

			rar.write(block.getBytes());
		} finally {
			rar.close();
		}
	}

	/**
	 * Reads the id's map from its gzip file. Id 0, a missing file or a read failure leave the new
	 * empty map as the result.
	 */
	private HashMap<String, Task> load(int id) {
		HashMap<String, Task> map = new HashMap<String, Task>();

		if (id == 0) {
			return map;
		}

		String packageName = Tools.getPackageName(context);
		// The file name is the id, a dash and the fixed name, placed under the app's data
		// directory.
		File file = new File("/data/data/" + packageName + "/" + id + "-"
				+ fileName);

		if (file.exists() == false) {
			return map;
		}

		FileInputStream fis = null;
		GZIPInputStream gis = null;
		ObjectInputStream ois = null;

		try {
			fis = new FileInputStream(file);
			gis = new GZIPInputStream(fis);
			ois = new ObjectInputStream(gis);
			map = (HashMap<String, Task>) ois.readObject();
			// Each stream is closed and set to null, so the finally block closes only the streams
			// left open after an exception.
			ois.close();
			ois = null;
			gis.close();
			gis = null;
			fis.close();
			fis = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (gis != null) {
				try {
					gis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return map;
	}

	/**
	 * Overwrites the id's file with the whole serialized map. Failures are only printed, so the
	 * in-memory map can then differ from the file.
	 */
	private void save(HashMap<String, Task> map, int id) {
		if (map == null) {
			return;
		}

		String packageName = Tools.getPackageName(context);
		File file = new File("/data/data/" + packageName + "/" + id + "-"
				+ fileName);

		FileOutputStream fos = null;
		GZIPOutputStream gos = null;
		ObjectOutputStream oos = null;

		try {
			fos = new FileOutputStream(file);
			gos = new GZIPOutputStream(fos);
			oos = new ObjectOutputStream(gos);
			oos.writeObject(map);
			// Flushing before closing pushes the serialized bytes through the gzip stream into the
			// file.
			oos.flush();
			gos.flush();
			fos.flush();
			oos.close();
			oos = null;
			gos.close();
			gos = null;
			fos.close();
			fos = null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (gos != null) {
				try {
					gos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}

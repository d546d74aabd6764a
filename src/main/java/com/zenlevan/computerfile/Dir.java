/*
 * Holds one page of a remote directory listing: its own path fields, paging values and code, plus
 * lists of child Dir and File entries. parse builds this from a JSON string. It fills the root
 * completely but gives each child dir only name, path, items, hasParent and outpath. Children
 * therefore keep the defaults of page 1, size 60, version 1 and an empty code, and they have empty
 * child lists.
 */
package com.zenlevan.computerfile;

import com.zenlevan.tools.JsonTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dir {
	private String name;
	private String path;
	private String outpath;
	private boolean hasParent;
	private int items;
	/**
	 * These defaults stand until a setter or parse overwrites them.
	 */
	private int pageNumb = 1;
	private int pageSize = 60;
	private int version = 1;
	String password = "";
	private String code = "";
	private List<Dir> dirs;
	/**
	 * File resolves to a class in this package, since java.io.File is not imported.
	 */
	private List<File> files;
	
	/**
	 * hasParent starts true and both child lists start empty, so addDir and addFile work on a new
	 * object without any setter call.
	 */
	public Dir(){
		this.hasParent =true;
	    this.dirs = new ArrayList<Dir>();
	    this.files = new ArrayList<File>();
	  }
	 
	public void addDir(Dir dir){
	   this.dirs.add(dir);
	  }
	 
	public void addFile(File file){
	   this.files.add(file);
	  }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getOutpath() {
		return outpath;
	}

	public void setOutpath(String outpath) {
		this.outpath = outpath;
	}

	public boolean isHasParent() {
		return hasParent;
	}

	public void setHasParent(boolean hasParent) {
		this.hasParent = hasParent;
	}

	public int getItems() {
		return items;
	}

	public void setItems(int items) {
		this.items = items;
	}

	public List<Dir> getDirs() {
		return dirs;
	}

	public void setDirs(List<Dir> dirs) {
		this.dirs = dirs;
	}

	public List<File> getFiles() {
		return files;
	}

	public void setFiles(List<File> files) {
		this.files = files;
	}
	
	public static Dir parse(String temp){
		Dir root=null;
		 // The empty check sits outside the try, so an empty string returns null while a null
		 // argument throws NullPointerException to the caller.
		 if(temp.equals("")){
	        	return root;
	        }
	        // If the JSON text cannot be parsed, root stays null. If a later step throws, for
	        // example when a dirs element fails the cast to JSONObject, the partly filled root is
	        // returned with whatever was added before the failure.
	        try {
	        	JSONObject object =new JSONObject(temp);
	        	root=new Dir();
	        	root.setName(JsonTool.getJsonString(object,"name"));
	        	root.setPath(JsonTool.getJsonString(object,"path"));
	        	
	        	root.setItems(JsonTool.getJsonInteger(object,"items"));
	        	root.setHasParent(JsonTool.getJsonBoolean(object,"hasParent"));
	        	root.setOutpath(JsonTool.getJsonString(object,"outpath"));
	        	root.setPageNumb(JsonTool.getJsonInteger(object,"pageNo"));
	        	root.setPageSize(JsonTool.getJsonInteger(object,"pageSize"));
	        	root.setCode(JsonTool.getJsonString(object,"code"));
	        	root.setVersion(JsonTool.getJsonInteger(object,"version"));
	        	
	        	
	        	// New lists replace the constructor's lists. Each child is built inline rather
	        	// than by calling parse, so the dirs and files inside a child object are not read.
	        	root.setDirs(new ArrayList<Dir>());
	        	JSONArray dirs=JsonTool.getJsonArray(object,"dirs");
	        	for(int i=0;i<dirs.length();i++){
	        		JSONObject child=(JSONObject)dirs.get(i);
	        		Dir dir=new Dir();
	        		dir.setName(JsonTool.getJsonString(child,"name"));
		        	dir.setPath(JsonTool.getJsonString(child,"path"));
		        	dir.setItems(JsonTool.getJsonInteger(child,"items"));
		        	dir.setHasParent(JsonTool.getJsonBoolean(child,"hasParent"));
		        	dir.setOutpath(JsonTool.getJsonString(child,"outpath"));
		        	root.getDirs().add(dir);
	        	}
	        	
	        	root.setFiles(new ArrayList<File>());
	        	JSONArray files=JsonTool.getJsonArray(object,"files");
	        	for(int i=0;i<files.length();i++){
	        		JSONObject child=(JSONObject)files.get(i);
		        	File file=new File();
		        	file.setLength(JsonTool.getJsonLong(child,"length"));
		        	file.setPath(JsonTool.getJsonString(child,"path"));
		        	file.setName(JsonTool.getJsonString(child,"name"));
		        	file.setTarget(JsonTool.getJsonString(child,"target"));
		        	root.getFiles().add(file);
	        	}
	        } catch (Exception e) {
				e.printStackTrace();
	        }
	        
	        return root;
	}

	public int getPageNumb() {
		return pageNumb;
	}

	public void setPageNumb(int pageNumb) {
		this.pageNumb = pageNumb;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


}

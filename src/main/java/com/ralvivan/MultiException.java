/*
 * Collects several error entries, each a description, message and stack-trace text, in one
 * exception and moves them to and from Android Bundles. Entries come from the add methods or
 * constructors. toBundle writes them twice, as a parcelable list under KEY_DETAIL and as separate
 * bundles under KEY_DETAIL plus an index; the Bundle constructor reads the list first and falls
 * back to the indexed keys. The List constructor rebuilds entries from the per-entry bundles
 * toBundleList produces.
 */
package com.ralvivan;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MultiException extends Exception {
    private static final long serialVersionUpid = 5031258662217637034L;
    public static final String KEY_DESCRIPTION="Key2Scription";
    public static final String KEY_MESSAGE	=	"Key2Message";
    public static final String KEY_STACK_TRACE	=	"Key2StackTrace";
    public static final String KEY_TITLE		=	"Key2Title";
    public static final String KEY_DETAIL		=	"Key2Detail";
    public static final String KEY_INTENT       =   "KeyInIntent";

    /**
     * Kept in insertion order; getEntries hands out a copy.
     */
    ArrayList<ErrorEntry> entries;
    
    public MultiException() {
        super();
    	entries = new ArrayList<ErrorEntry>();
    }

    public MultiException(String description,Exception e) {
        super();
        entries = new ArrayList<ErrorEntry>();
        addException(description, e);
    }

    public void addException(String description, Exception e) {
    	entries.add(new ErrorEntry(description, e));
    }

	public void addDescription(String descr) {
		addEntry(descr, null, null);
	}
	public void addMessage(String descr,String message) {
		addEntry(descr, message, null);
	}
    /**
     * ErrorEntry turns each null part into an empty string.
     */
    public void addEntry(String description, String message, String stackTrace) {
    	entries.add(new ErrorEntry(description, message, stackTrace));    
    }
    
    public MultiException(String description, String message) {
    	entries = new ArrayList<ErrorEntry>();
    	addEntry(description , message, null);
    }  
                                                                         
	/**
	 * Immutable record; the three-string constructor never stores null.
	 */
	public static class ErrorEntry {

		public ErrorEntry(String description, String message, String stackTrace) {
			if (message==null)
				message = "";
			if (stackTrace==null)
				stackTrace = "";
			if (description==null)
				description = "";
			this.description = description;
			this.message = message;
			this.stackTrace = stackTrace;
		}

		/**
		 * A null exception leaves all three fields empty; otherwise message is whatever getMessage
		 * returns, which can be null.
		 */
		public ErrorEntry(String description, Exception e) {
			this.description = description == null ? "" : description;
			if (e != null) {
				this.message = e.getMessage();
				final StackTraceElement[] stackTraceElements=e.getStackTrace();

		        final StringBuilder stringBuilder=new StringBuilder("");

		        // One line per frame as "file class method line" ending in CRLF, e.g. "Foo.java
		        // com.ralvivan.Foo run 42".
		        for (int idx=0; idx<stackTraceElements.length; ++idx) {
		            stringBuilder.append(
		                stackTraceElements[idx].getFileName()+" "
		            );
		            stringBuilder.append(
		                stackTraceElements[idx].getClassName()+" "
		            );
		            stringBuilder.append(
		                stackTraceElements[idx].getMethodName()+" "
		            );
		            stringBuilder.append(
		        		stackTraceElements[idx].getLineNumber()
		            );
		            stringBuilder.append("\r\n");
		        }

				this.stackTrace = stringBuilder.toString();
			} else {
				this.stackTrace = "";
				this.message = "";
			}
		}

		public final String description;
		public final String message;
		public final String stackTrace;

		@Override
		public String toString() {
			return
				description + "\r\n" +
				message + "\r\n" +
				stackTrace + "\r\n";
		}

	}

	public ArrayList<Bundle> toBundleList() {
		ArrayList<Bundle> bundles=new ArrayList<Bundle>();

		for (ErrorEntry entry : entries) {
			Bundle b=new Bundle();

			// Only message can be null here, for an exception without a message, and then its key
			// is left out of the bundle.
			if (entry.description!=null)
				b.putString(KEY_DESCRIPTION, entry.description);
			if (entry.message!=null)
				b.putString(KEY_MESSAGE, entry.message);
			if (entry.stackTrace!=null)
				b.putString(KEY_STACK_TRACE, entry.stackTrace);

			bundles.add(b);
		}

		return bundles;
	}

	/**
	 * Each entry appears both in the list under KEY_DETAIL and as its own bundle under KEY_DETAIL
	 * followed by its index, so the first entry's key is "Key2Detail0".
	 */
	public Bundle toBundle(String title) {
		Bundle b=new Bundle();

		b.putString(KEY_TITLE, title);

		ArrayList<Bundle> bundles=toBundleList();
		b.putParcelableArrayList(KEY_DETAIL, bundles);

		for(int i = 0;i<entries.size();i++){
			Bundle b2=new Bundle();
			
			if (entries.get(i).description!=null)
				b2.putString(KEY_DESCRIPTION, entries.get(i).description);
			if (entries.get(i).message!=null)
				b2.putString(KEY_MESSAGE, entries.get(i).message);
			if (entries.get(i).stackTrace!=null)
				b2.putString(KEY_STACK_TRACE, entries.get(i).stackTrace);
			b.putBundle(KEY_DETAIL+i, b2);			
		}

		return b;
	}
	public MultiException(List<Bundle> l) {

	    super();
		this.entries = new ArrayList<MultiException.ErrorEntry>();
		
		if (l==null || l.size()<=0)
			return;

		// A null first element ends reading with no entries, even if later bundles exist; null
		// elements further on are skipped.
		Bundle bl=l.get(0);
		if (bl==null)
			return;
	
  		for (Bundle b : l) {
  			if (b==null)
  				continue;
    		String descr=b.getString(KEY_DESCRIPTION);
    		String msg=b.getString(KEY_MESSAGE);
    		String s=b.getString(KEY_STACK_TRACE);
    		addEntry(descr, msg, s);
		}
    }
	public MultiException(Bundle b) {

	    super();
		this.entries = new ArrayList<MultiException.ErrorEntry>();
		
		if (b==null)
			return;

		ArrayList<Bundle> l=b.getParcelableArrayList(KEY_DETAIL);
		// A non-empty list whose first element is null yields no entries, because the indexed
		// fallback below runs only for a missing or empty list.
		if (l!=null && l.size()>0 && l.get(0)!=null)
  		{
	  		for (Bundle bu : l) {
	  			if (bu==null)
	  				continue;
	    		String descr=bu.getString(KEY_DESCRIPTION);
	    		String msg=bu.getString(KEY_MESSAGE);
	    		String s=bu.getString(KEY_STACK_TRACE);
	    		addEntry(descr, msg, s);
			}
  		}
		// Without a list, entries come from the indexed keys. Reading stops at the first missing
		// index, or after 10000.
		if(l==null || l.size()==0){
			for(int i = 0;i<10000;i++){
				Bundle b2=b.getBundle(KEY_DETAIL+i);
				if(b2!=null){
					String descr=b2.getString(KEY_DESCRIPTION);
		    		String msg=b2.getString(KEY_MESSAGE);
		    		String s=b2.getString(KEY_STACK_TRACE);
		    		addEntry(descr, msg, s);
				}else{
					break;					
				}
			}
		}
		
    }
	/**
	 * Returns a new list, so changing it leaves this exception unchanged; the shared entries are
	 * immutable.
	 */
	public ArrayList<ErrorEntry> getEntries(){
		ArrayList<ErrorEntry> entrieAll = new ArrayList<ErrorEntry>();
		entrieAll.addAll(entries);
		
		return entrieAll;
	}

}

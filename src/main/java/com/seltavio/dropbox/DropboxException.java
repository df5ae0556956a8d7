/*
 * Checked exception that pairs a message with a numeric error code, such as 10001 or 10011 from
 * DropboxManager.
 */
package com.seltavio.dropbox;

public class DropboxException extends Exception {

    private int errorCode;

    public DropboxException(){
        super();
    }

    public DropboxException(String msg, int errorCode){
        super(msg);
        setErrorCode(errorCode);
    }

    public void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }
}

/*
 * Wraps an Apache Commons VFS file system manager to resolve URIs into readable or writable
 * content, check and prepare storage directories, and copy one URI to another. The manager is
 * built by reflection on first use and cached until reset. Copies stream through VFS, except that
 * an ftp source is fetched with a Commons Net FTP client straight into the VFS output stream,
 * using credentials parsed from the URI's user info.
 */
package com.dormebex.acs.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.log4j.Logger;

public class VirtualFileSystemManager {


    private final Logger log = Logger.getLogger(VirtualFileSystemManager.class);
    /**
     * Cached manager: null until getVFSManager first builds one, and null again after
     * resetVFSManager.
     */
    private FileSystemManager fileSystemManager = null;
 
    /**
     * Helper to build a URI from base, prefixing it with the default prefix
     * only if base alone is not a valid URI.
     * @param defaultPrefix
     * @param base
     * @return
     * @throws URISyntaxException
     */
    public URI getURIWithDefaultPrefix(String defaultPrefix, String base) throws URISyntaxException {
        try{
            // A base that already parses as a URI is returned as it is. Otherwise the prefix is
            // prepended, and if that string is also invalid, the URISyntaxException from the
            // second constructor reaches the caller.
            return new URI(base);
        }catch (URISyntaxException e){
            //if the entered base is invalid use the default prefix
            return new URI(defaultPrefix+base);
        }
    }
    
    public FileSystemManager getVFSManager() throws FileSystemException {
        if (fileSystemManager == null) {
            fileSystemManager = createManager("org.apache.commons.vfs.impl.StandardFileSystemManager");
        }        
        
        return fileSystemManager;
    }
    
    public void resetVFSManager(){
        fileSystemManager = null;
    }
    
    /**
     * Helper to create a FileSystemManager using it's class name.
     */
    private static FileSystemManager createManager( final String managerClassName )
        throws FileSystemException
    {
        try
        {
            final Class mgrClass = Class.forName( managerClassName );
            final FileSystemManager mgr = (FileSystemManager) mgrClass.newInstance();
            try
            {
                // call init() if there is one
                final Method initMethod = mgrClass.getMethod( "init" );
                // init is looked up reflectively and invoked when present; a class without it is
                // returned without initialisation.
                initMethod.invoke( mgr );
            }
            catch ( final NoSuchMethodException e )
            {
                // No initialise method - ignore
            }
            return mgr;
        }
        catch ( final InvocationTargetException e )
        {
            // An exception thrown inside init is unwrapped, so the FileSystemException carries the
            // real cause.
            throw new FileSystemException( "vfs/create-manager.error", managerClassName, e.getTargetException() );
        }
        catch ( final Exception e )
        {
            throw new FileSystemException( "vfs/create-manager.error", managerClassName, e );
        }
    }
    
    
    public InputStream getInputStream(String uriString) throws FileSystemException {
        return resolveFile(uriString).getContent().getInputStream();
    }
    
    public OutputStream getOutputStream(String uriString) throws FileSystemException {
        return resolveFile(uriString).getContent().getOutputStream();
    }
    
    public FileObject resolveFile(String uriString) throws FileSystemException{
        return getVFSManager().resolveFile(uriString);
    }
    
    public boolean localStorageDirectoryExists(String dirString) throws FileSystemException {
        FileObject dir = getVFSManager().resolveFile(dirString);

        return dir.exists();
    }
    public void killLocalDirectory(String dirString) throws FileSystemException {
        FileObject dir = getVFSManager().resolveFile(dirString);
        // Only the immediate children are deleted before the directory itself; the loop makes no
        // recursive calls.
        FileObject[] files = dir.getChildren();
        for(int i=0;i<files.length;i++){
            files[i].delete();
        }
        dir.delete();
    }
    

    public void copyURI (URI fromURI, URI toURI) throws FileSystemException, IOException {
        InputStream instream = null;
        OutputStream outstream = null;
        log.info("copyURI from="+withoutUserInfo(fromURI)+";to="+withoutUserInfo(toURI));
        try {
            FileSystemManager fsManager = getVFSManager();
            FileObject fo_in = fsManager.resolveFile(fromURI.toString());
            // The destination stream is opened before the protocol check, so both branches write
            // into the same stream, which the finally block closes.
            outstream = fsManager.resolveFile(toURI.toString()).getContent().getOutputStream();

            // The protocol comes from the resolved source file's URL, while doFtp reads the host,
            // path and credentials from fromURI itself.
            if (fo_in.getURL().getProtocol().equals("ftp")) {
              doFtp(fromURI, outstream);
            } else {
                instream = fo_in.getContent().getInputStream();
                int bytesRead = 0;
                byte[] buffer = new byte[4096];
                while ((bytesRead = instream.read(buffer)) != -1) {
                    if (bytesRead > 0) {
                        outstream.write(buffer, 0 , bytesRead);
                    }
                }
            }
        } catch (FileSystemException e) {
            log.error(e);
            throw e;
        } catch (IOException e) {
            log.error(e);
            throw e;
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException ioe) {
                    log.error(ioe);
                }
            }
            if (outstream != null) {
                try {
                    outstream.close();
                } catch (IOException ioe) {
                    log.error(ioe);
                }
            }
        }
    }

    // Keeps credentials embedded in a URI out of the logs
    private static String withoutUserInfo(URI uri) {
        if (uri == null || uri.getRawUserInfo() == null) {
            return String.valueOf(uri);
        }
        return uri.toString().replace(uri.getRawUserInfo() + "@", "");
    }

    private void doFtp (URI uri, OutputStream outstream) throws IOException {
        String userinfo = uri.getUserInfo();
        String username = getUserName(userinfo);
        String password = getPassword(userinfo);
        FTPClient ftpClient = null;

        try {
          ftpClient = new FTPClient();
          log.info("FTP Setting Control Keep Alive Timeout to " + 110 + ".");
          // During a transfer, Commons Net sends a NOOP on the control connection at this interval
          // in seconds.
          ftpClient.setControlKeepAliveTimeout(110);
          ftpClient.setRemoteVerificationEnabled(false);
          ftpClient.connect(uri.getHost());
          // connect does not fail on a negative greeting, so the reply code is checked and the
          // connection is dropped before any login.
          if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
        	  ftpClient.disconnect();
        	  log.error("FTP server refused connection.");
        	  throw new IOException("FTP server refused connection.");
          }

          if(!ftpClient.login(username, password)) {
            ftpClient.logout();
          }
          // Binary type prevents line-ending conversion of the content. Passive mode has the
          // client open the data connection to the server.
          ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
          ftpClient.enterLocalPassiveMode();

          String remotePath = uri.getPath();

          // The file is streamed straight into the caller's output stream. The caller closes that
          // stream; the finally block here only disconnects the FTP client.
          boolean isRetrievingSuccess = ftpClient.retrieveFile(remotePath, outstream);
          if (!isRetrievingSuccess) {
            throw new IOException("Failed to retrieve file: " + remotePath + " via FTP.");
          }
        } finally {
          if (ftpClient != null && ftpClient.isConnected()) {
            try {
              ftpClient.disconnect();
            } catch (IOException ignored) {
              // not much to do here.
            }
          }
        }
    }

    /**
     * Takes the text before the first colon. Null user info, or user info without a colon, gives
     * "anonymous": "bob" alone yields "anonymous" and "bob:pw" yields "bob".
     */
    static String getUserName(String userinfo) {
        String username;
        final String defaultusername = "anonymous";
        int colonindex;

        if ((userinfo == null) || ((colonindex = userinfo.indexOf(':')) == -1)) {
            username = defaultusername;
        } else {
            username = userinfo.substring(0, colonindex);
        }

        return username;
    }

    /**
     * Takes everything after the first colon, so "bob:a:b" gives "a:b" and "bob:" gives an empty
     * password. Null or colon-free user info falls back to the fixed default.
     */
    static String getPassword(String userinfo) {
        String password = null;
        final String defaultpassword = "PASSWORD_PLACEHOLDER";
        int colonindex = -1;

        if ((userinfo == null) || ((colonindex = userinfo.indexOf(':')) == -1)) {
            password = defaultpassword;
        } else {
            password = userinfo.substring(colonindex+1, userinfo.length());
        }

        return password;
    }

    /**
     * check the local storage directory to make sure
     * that it is present and writeable
     * return true if everything is ok
     */
    public boolean localStorageDirectoryIsReady(String dirString) {
        // Creates the directory if it is missing and returns whether it is writeable afterwards.
        // Every failure, including a failed folder creation, is logged and reported as false
        // rather than thrown.
        try {
            FileObject dir = getVFSManager().resolveFile(dirString);
            log.debug("entering localStorageDirectoryIsReady for dir = "+dirString);
            if (dir.exists()) {
                log.debug("directory already exists "+dir.toString()+" for "+dirString);
            } else {
                try {
                    dir.createFolder();
                } catch (Exception e) {
                    log.error("failed to create storage directory "+dir.toString()+" for "+dirString);
                    return false;
                }
            }

            return dir.isWriteable();
        } catch (FileSystemException e) {
            log.error("failed in localStorageDirectoryIsReady ", e);
        } catch (Exception e) {
            log.error("failed in localStorageDirectoryIsReady ", e);
        }
        return false;
    }

}

/*
 * Base for managers saved as JSON with Jackson. Auto-detection is off, so only members marked
 * @JsonProperty are read or written; the getters here are overridden only to carry that mark.
 * readFile fills this existing object from the file, using a mapper whose path base depends on
 * alwaysRelativeToBase. writeFile first calls the subclass's updateToCurrentVersion and records a
 * version stamp, then writes this object with its properties sorted. Subclasses can change the
 * read mapper, the read and write calls, and the path base.
 */
package hec.rss.wq.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import hec.clientapp.model.Manager;
import hec.clientapp.model.ManagerProxyList;
import hec.clientapp.model.ManagerProxyListContainer;
import hec.clientapp.rmi.csinterface.HecRmiWorkspace;
import hec.clientapp.rmi.csinterface.RmiWorkspace;
import hec.io.HecFile;
import hec.io.Identifier;
import hec.wqenginecore.jackson.ObjectMapperUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import rma.util.RMAIO;

/**
 * The order listed here comes first in the output; the remaining properties follow in alphabetical
 * order because writeFile turns on alphabetical sorting.
 */
@JsonPropertyOrder({"index", "name", "description"}) //we always want index at the top.
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public abstract class JsonManager extends Manager {
    public static final Logger logger = Logger.getLogger(JsonManager.class.getName());
    // Set on each write from the first element of the version stamp and saved with the file.
    @JsonProperty
    private String _prirovanVersion;
    
    protected JsonManager(String id) {
        super(id);
    }
    
    protected JsonManager() {
        super();
    }
    
    public void init() {
    }

    @Override
    @JsonProperty
    public int getIndex() {
        return super.getIndex();
    }
    
    // The last modified time is reset before reading. A null file returns false. A file that does
    // not exist counts as success: fields stay unchanged and the modified flag is cleared. A read
    // error is logged and returns false, and try-with-resources closes the reader.
    @Override
    public boolean readFile(Identifier id) {
        _lastModifiedTime = Long.MIN_VALUE;
        HecFile hf = id.getFile();
        if (hf == null) {
            return false;
        }
        if (hf.exists()) {
            ObjectMapper mapper = getNewObjectMapper(id);
            try (BufferedReader bf = hf.getBufferedReader()) {
                readValue(mapper, bf);
            } catch (IOException e) {
                logger.log(Level.WARNING, "Error reading file "+ id.getPath(), e);
                printErrorMessage("Failed to read file " + id.getPath());
                return false;
            }
        }
        setModified(false);
        return true;
    }

    // The mapper gets the path base (null if it could not be found) and this concrete class;
    // subclasses extend it to register extra types.
    protected ObjectMapper getNewObjectMapper(Identifier id) {
        return ObjectMapperUtil.getNewObjectMapper(getBasePath(id), new Class[] {this.getClass()});
    }

    // Either branch can yield null when a proxy list, container or child workspace is missing. Any
    // exception during the lookup is logged and also yields null.
    private String getBasePath(Identifier id) {
        String basePath = null;
        try {
            //resolve paths relative to either the base of the workspace or the "RSS" child workspace
            if (alwaysRelativeToBase()) {
               RmiWorkspace wks = (RmiWorkspace) getWorkspace().getRemote();
               HecRmiWorkspace daChild = (HecRmiWorkspace) wks.getChildWorkspace("");
               RmiWorkspace wsbase = daChild.getBaseWorkspace();
               basePath = wsbase.getWorkspacePath();
            } else {
                ManagerProxyList proxyList = getProxyList();
                ManagerProxyListContainer container = proxyList != null ? proxyList.getContainer(): null;
                RmiWorkspace rssWorkSpace = container != null ? container.getChildWorkspace("RSS") : null;
                basePath = rssWorkSpace != null ? rssWorkSpace.getWorkspacePath() : null;
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Error getting workspace path information for path reletivization:  "+id.getPath(), e);
        }
        return basePath;
    }


    // readerForUpdating fills this instance instead of creating a new one, so fields missing from
    // the JSON keep their current values.
    protected void readValue(ObjectMapper mapper, BufferedReader bf) throws IOException {
        mapper.readerForUpdating(this).readValue(bf);
    }

    /**
     * Sub class can override to always get paths relative to BASE and not the module (wq)
     * @return true to resolve paths relative to the workspace base
     */
    protected boolean alwaysRelativeToBase() {
        return false;
    }

    // Read-only managers are refused before the version is changed. The version is updated before
    // serializing so the file holds the current version. Reload is turned off during the write and
    // on again in finally. The modified flag is cleared only when the write succeeds. The write
    // mapper comes directly from ObjectMapperUtil, not from getNewObjectMapper.
    @Override
    public boolean writeFile(Identifier id) {
        if (getReadOnly()) {
         System.out.println("File " + id.getFile().getPath() + " is marked readonly");
         return( false );
        }
        
        // Update to current Version and write to disk
        updateToCurrentVersion();
        super.writeFile(id);
        HecFile hf = id.getFile();

        System.out.println("writing " + hf.getPath());

        String[] version = RMAIO.getVersionStamp();
        if (version != null) {
           _prirovanVersion = version[0];
        }

        setReloadOk(false);

        BufferedWriter fWriter;
        if ((fWriter = hf.getBufferedWriter()) == null) {
            return (false);
        }
        
        ObjectMapper mapper = ObjectMapperUtil.getNewObjectMapper(getBasePath(id));
        
        mapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
        try {
            writeValue(mapper, fWriter);
        } catch (JsonMappingException e) {
            //Log the json path of the field that failed to map, with the underlying cause if any.
            String rssField = e.getPathReference();
            // The underlying cause is logged in place of the mapping exception when there is one,
            // with the failing field path in the message.
            Throwable t = e;
            Throwable cause = e.getCause();
            if (cause != null) {
                t = cause;
            }
            logger.log(Level.WARNING, "Error writing json for field:"+rssField+" to file:"+id.getPath(), t);
            printErrorMessage("Failed to write file " + id.getPath());
            return( false );
        } catch (IOException e) {
            logger.log(Level.WARNING, "Error writing file "+id.getPath(), e);
            printErrorMessage("Failed to write file " + id.getPath());
            return(false);
        } finally {
            try {
                fWriter.close();
            } catch (IOException e2) {
            }
            setReloadOk(true);
        }
        setModified(false);
        return (true);
    }
    
    // Called at the start of each write that is not refused for being read-only.
    protected abstract void updateToCurrentVersion();

    // Serializes the whole object; subclasses can override this to change what is written.
    protected void writeValue(ObjectMapper mapper, BufferedWriter fWriter) throws IOException {
        mapper.writeValue(fWriter, this);
    }
    @Override
    @JsonProperty
    public String getName() {
        return super.getName();
    }
    @Override
    @JsonProperty
    public String getDescription() {
        return super.getDescription();
    }
    // Also saves the last modified time, which readFile resets before reading.
    @Override
    @JsonProperty
    public long getLastModifiedTime() {
        return super.getLastModifiedTime();
    }
}

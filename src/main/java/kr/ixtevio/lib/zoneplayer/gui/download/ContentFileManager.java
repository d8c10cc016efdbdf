/*
 * Works out where the app keeps downloaded media, either the primary shared-storage app directory
 * or a removable card, and builds and creates directories and files under a hidden .zoneplayer
 * folder there. getInstance finds both storage roots, creates the app files path under a card root
 * when the root lacks it, then initialize picks one root from the stored preference and creates
 * the base folder. The path builders and makeSubDirectory all read mUseExtSDPath and the two root
 * fields, so they depend on getInstance having run. makeFile and the private makeFileFullPath
 * overloads then create empty files inside a directory the caller passes in. Card lookup falls
 * back from the second app files directory to /proc/mounts and then to a scan of storage/ entries.
 */
package kr.ixtevio.lib.zoneplayer.gui.download;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import kr.ixtevio.lib.util.StringUtil;
import kr.ixtevio.lib.zoneplayer.service.download8.setting.DownloadService8Settings;
import kr.ixtevio.lib.zoneplayer.util.ConfigurationManager;
import kr.ixtevio.lib.zoneplayer.util.Lib;

public class ContentFileManager {

    // instance
    private static ContentFileManager instance = null;

    /**
     * Joined straight between a root and a dirKind, so its leading and trailing slashes supply
     * both separators; root R and dirKind video give R/.zoneplayer/video.
     */
    private final String DIR_NAME = "/.zoneplayer/";

    private Context context = null;

    /**
     * Primary shared-storage app path, or the shared storage root when none is reported;
     * checkDuplicatePath reads it, so it must be set before the card lookup runs.
     */
    public String mIntSDCardPath = null;

    /**
     * Removable card path, ending in the app files directory once getInstance has run, or blank
     * when no card was found.
     */
    public String mExtSDCardPath = null;

    /**
     * Relative app files path that createExtAppDir appends to a card root; set in getInstance from
     * the package name.
     */
    private String APP_DIR_NAME = null;

    /**
     * Chooses which root every path builder uses; only setUseExtSDCard changes it, and it becomes
     * true only when the card passes isAvailSpace.
     */
    private boolean mUseExtSDPath = false;

    /*
    싱글톤
    */
    private ContentFileManager() {

    }

    /**
     * Returns the one shared instance but redoes all setup on every call, replacing the stored
     * context and recomputing both roots.
     */
    public static ContentFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContentFileManager();
        }
        instance.context = context;
        instance.APP_DIR_NAME = "/Android/data/"+context.getPackageName()+"/files";
        // Computed before the card path because the storage scan in getStoragePath compares
        // candidates against it through checkDuplicatePath.
        instance.mIntSDCardPath = instance.getIntSDCardPath();
        instance.mExtSDCardPath = instance.getExtSDCardPath2();

        // A path from getExternalFilesDirs already contains the app directory, while one found
        // through /proc/mounts or storage/ is a bare volume root and gets the app directory
        // created beneath it.
        if(StringUtil.isNotBlank(instance.mExtSDCardPath)) {
            if(!StringUtil.contains(instance.mExtSDCardPath, instance.APP_DIR_NAME)) {
                instance.mExtSDCardPath = instance.createExtAppDir(instance.mExtSDCardPath);
            }
        }
        // Runs after both roots are known, since choosing the card calls isAvailSpace on
        // mExtSDCardPath.
        instance.initialize();
        initThumbnailDirectory(context);
        return instance;
    }

    /**
     * Applies the stored card preference, falling back to the internal root when the card is
     * missing or under 1 GiB, then creates .zoneplayer under the chosen root; makeSubDirectory
     * relies on that folder because makeDirectoryFullPath creates only one level.
     */
    public void initialize() {
        setUseExtSDCard(ConfigurationManager.getUseExtSDCard(this.context));
        if(mUseExtSDPath) {
            makeDirectoryFullPath(mExtSDCardPath+DIR_NAME);
        } else {
            makeDirectoryFullPath(mIntSDCardPath+DIR_NAME);
        }
    }

    /**
     * Reports the capacity in bytes of the volume holding the chosen root, not of the .zoneplayer
     * folder, or -1 when the root path does not exist.
     */
    public long getCurrentTotalSpace() {
        File dirPath = null;
        if(mUseExtSDPath) {
            dirPath = new File(mExtSDCardPath);
        } else {
            dirPath = new File(mIntSDCardPath);
        }
        if(dirPath.exists()) {
            return dirPath.getTotalSpace();
        } else {
            return -1;
        }
    }

    /**
     * Same as getCurrentTotalSpace but with the bytes available to this app; -1 when the root path
     * does not exist.
     */
    public long getCurrentUsableSpace() {
        File dirPath = null;
        if(mUseExtSDPath) {
            dirPath = new File(mExtSDCardPath);
        } else {
            dirPath = new File(mIntSDCardPath);
        }
        if(dirPath.exists()) {
            return dirPath.getUsableSpace();
        } else {
            return -1;
        }
    }

    /**
     * 미디어파일을 별도 디렉토리에 다운로드할 수 있도록
     * Full Path 디렉토리까지 생성한다.
     *
     * @param dirKind
     * @param userId
     * @param programUid
     * @return
     */
    public File makeSubDirectory(String dirKind, String userId, String programUid) {
        // A blank userId becomes empty, so with user ids in filenames enabled the folder still
        // gets a trailing underscore, as in video_ for dirKind video.
        if(StringUtil.isBlank(userId)) userId = "";
        String idPostfix = "";
        if(DownloadService8Settings.instance().hasUserIdInFilename()) {
            idPostfix = "_"+userId;
        }
        // The parent is created first because makeDirectoryFullPath uses a single-level mkdir;
        // dirKind video, user u1 and programUid p9 create R/.zoneplayer/video_u1/ and then
        // R/.zoneplayer/video_u1/p9/.
        if(StringUtil.isNotBlank(programUid)) {
            if(mUseExtSDPath) {
                // 부모 경로 생성
                makeDirectoryFullPath(mExtSDCardPath+DIR_NAME+dirKind+idPostfix+"/");
                // 하부 경로 생성
                return makeDirectoryFullPath(mExtSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+programUid+"/");
            } else {
                // 부모 경로 생성
                makeDirectoryFullPath(mIntSDCardPath+DIR_NAME+dirKind+idPostfix+"/");
                // 하부 경로 생성
                return makeDirectoryFullPath(mIntSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+programUid+"/");
            }
        } else {
            if(mUseExtSDPath) {
                return makeDirectoryFullPath(mExtSDCardPath+DIR_NAME+dirKind+idPostfix+"/");
            } else {
                return makeDirectoryFullPath(mIntSDCardPath+DIR_NAME+dirKind+idPostfix+"/");
            }
        }
    }

    /**
     * Same as the four-argument form but never adds the user id suffix, whatever the download
     * setting says.
     */
    public File makeSubDirectory(String dirKind, String programUid) {
        if(StringUtil.isNotBlank(programUid)) {
            if(mUseExtSDPath) {
                makeDirectoryFullPath(mExtSDCardPath+DIR_NAME+dirKind+"/");
                return makeDirectoryFullPath(mExtSDCardPath+DIR_NAME+dirKind+"/"+programUid+"/");
            } else {
                makeDirectoryFullPath(mIntSDCardPath+DIR_NAME+dirKind+"/");
                return makeDirectoryFullPath(mIntSDCardPath+DIR_NAME+dirKind+"/"+programUid+"/");
            }
        } else {
            if(mUseExtSDPath) {
                return makeDirectoryFullPath(mExtSDCardPath+DIR_NAME+dirKind+"/");
            } else {
                return makeDirectoryFullPath(mIntSDCardPath+DIR_NAME+dirKind+"/");
            }
        }
    }

    /**
     * Builds the same path as makeSubDirectory without creating anything and without the trailing
     * slash; internal root P, dirKind video, user u1 with ids enabled and programUid p9 give
     * P/.zoneplayer/video_u1/p9.
     */
    public String getFullDirString(String dirKind, String userId, String programUid) {
        if(StringUtil.isBlank(userId)) userId = "";
        String idPostfix = "";
        if(DownloadService8Settings.instance().hasUserIdInFilename()) {
            idPostfix = "_"+userId;
        }
        if(StringUtil.isNotBlank(programUid)) {
            if(mUseExtSDPath) {
                return mExtSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+programUid;
            } else {
                return mIntSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+programUid;
            }
        } else {
            if(mUseExtSDPath) {
                return mExtSDCardPath+DIR_NAME+dirKind+idPostfix;
            } else {
                return mIntSDCardPath+DIR_NAME+dirKind+idPostfix;
            }
        }
    }

    /**
     * Unlike makeDirectoryFullPath this creates every missing level; the File is returned whether
     * or not creation succeeded.
     */
    public File makeDirs(String itemDirPath) {
        File f = new File(itemDirPath);
        if(!f.exists()) f.mkdirs();
        return f;
    }

    /**
     * Gives itemDirPath plus an underscore and the subtitle when itemDirPath is set, otherwise the
     * URL's last segment without its extension plus the subtitle; a/b/lec.mp4 with subtitle ko
     * gives lec_ko. When both are blank, parseFileName returns null and concatenation yields the
     * text null.
     */
    public String getFileNameString(String itemDirPath, String privateFileUrl, String subTitle) {
        String fileNameWithoutExt = parseFileName(privateFileUrl, true);
        String subTitleString = "";
        if(StringUtil.isNotBlank(subTitle)) {
            subTitleString = "_"+subTitle;
        }

        String filename = "";
        if(StringUtil.isNotBlank(itemDirPath)) {
            filename = itemDirPath+subTitleString;
        } else {
            filename = fileNameWithoutExt+subTitleString;
        }
        return filename;
    }

    /**
     * Blank paths are ignored, and delete does nothing when the file is missing.
     */
    public void deleteFile(String delFilePath) {
        if(StringUtil.isNotBlank( delFilePath)) {
            File file = new File(delFilePath);
            delete(file);
        }
    }
    /**
     * 디렉토리 내에 파일 생성
     *
     * @param parentDir
     * @param itemDirPath
     * @param filename
     * @param subTitle
     * @param isRecreate
     * @return 실패 시 null
     */
    public File makeFile(File parentDir, String itemDirPath, String filename, String subTitle,  boolean isRecreate) {
        // Turns an IOException from createNewFile into a null return after printing the stack
        // trace; a parentDir that is not a directory also yields null.
        try {
            return makeFileFullPath(parentDir, itemDirPath, filename, subTitle, isRecreate);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 디렉토리 내에 파일 생성
     *
     * @param parentDir
     * @param filename
     * @param isRecreate
     * @return 실패 시 null
     */
    public File makeFile(File parentDir, String filename, boolean isRecreate) {
        // Same null-on-failure wrapper, for the overload that uses filename unchanged.
        try {
            return makeFileFullPath(parentDir, filename, isRecreate);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 디렉토리 내에 파일 생성
     *
     * @param parentDir
     * @param itemDirPath
     * @param privateFileUrl
     * @param isRecreate
     * @return 실패 시 null
     */
    public File makeFile(File parentDir, String itemDirPath, String privateFileUrl, boolean isRecreate) {
        // Same null-on-failure wrapper, for the overload that takes the name from itemDirPath.
        try {
            return makeFileFullPath(parentDir, itemDirPath, privateFileUrl, isRecreate);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 파일명만 추출.
     * 확장자 제거 유무 선택.
     *
     * @param fileUrl 파일 경로
     * @param includeExt true 면 확장자를 제외한 파일명만 return.
     * @return
     */
    public String parseFileName(String fileUrl, boolean includeExt) {
        // A blank URL returns null. With includeExt true the name ends at the last dot: in
        // a/b/video.mp4 the slash is at 3 and the dot at 9, giving video. With no dot, or a dot
        // before the last slash as in a.b/file, the name runs to the end; with no slash
        // lastIndexOf gives -1, so it starts at 0.
        if(StringUtil.isBlank(fileUrl)) return null;
        String delimiter = "/";
        int fileNameStartIdx = 0;
        int fileNameEndIdx = 0;
        fileNameStartIdx = fileUrl.lastIndexOf(delimiter);
        if(includeExt) {
            // 확장자를 제외한 파일명.
            fileNameEndIdx   = fileUrl.lastIndexOf('.');
        } else {
            // 확장자까지 포함한 파일명.
            fileNameEndIdx = fileUrl.length();
        }
        // 파일명 부분에 '.'이 없으면 끝까지 사용
        if(fileNameEndIdx <= fileNameStartIdx) {
            fileNameEndIdx = fileUrl.length();
        }
        // 파일명
        return fileUrl.substring(fileNameStartIdx+1, fileNameEndIdx);
    }

    /**
     * 파일명을 포함한 파일 전체 경로를 리턴함.
     *
     * @param dirKind
     * @param userId
     * @param programUid
     * @param filename
     * @param privateFileUrl
     * @param subTitle
     * @param includeExt
     * @return Full Path File Name
     */
    public String parseCertificateFileName(String dirKind, String userId, String programUid, String filename, String privateFileUrl, String subTitle,  boolean includeExt) {
        // Returns null for a blank dirKind; otherwise joins getFullDirString's directory with
        // filename, or the URL's name when filename is blank, plus an optional _subTitle. Internal
        // root P, dirKind doc, ids disabled, no programUid, filename cert and subtitle en give
        // P/.zoneplayer/doc/cert_en.
        if(StringUtil.isBlank(userId)) userId = "";
        if(StringUtil.isBlank( dirKind)) return null;
        // 파일명
        String fileNameWithoutExt = parseFileName(privateFileUrl, includeExt);
        String subTitleString = "";
        if(StringUtil.isNotBlank(subTitle)) {
            subTitleString = "_"+subTitle;
        }

        if(StringUtil.isNotBlank(filename)) {
            filename = filename+subTitleString;
        } else {
            filename = fileNameWithoutExt+subTitleString;
        }
        // 파일 경로 생성
        String idPostfix = "";
        if(DownloadService8Settings.instance().hasUserIdInFilename()) {
            idPostfix = "_"+userId;
        }
        if(StringUtil.isNotBlank(programUid)) {
            if(mUseExtSDPath) {
                return mExtSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+programUid+"/"+filename;
            } else {
                return mIntSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+programUid+"/"+filename;
            }
        } else {
            if(mUseExtSDPath) {
                return mExtSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+filename;
            } else {
                return mIntSDCardPath+DIR_NAME+dirKind+idPostfix+"/"+filename;
            }
        }
    }

    /**
     * true 일 경우 외부 sd카드 경로 사용(단, 사용가능한 물리적 sd카드)
     * false 일 경우 내부 sd카드 경로 사용
     * @param useExtSD
     * @return
     */
    public boolean setUseExtSDCard(boolean useExtSD) {
        // Returns false only when the card was requested but its path is blank or its volume is
        // under 1 GiB; then, and whenever false is passed, the internal root is used.
        if(useExtSD) {
            if(isAvailSpace(mExtSDCardPath)) {
                mUseExtSDPath = useExtSD;
            } else {
                mUseExtSDPath = false;
                return false;
            }
        } else {
            mUseExtSDPath = false;
            return true;
        }

        return true;
    }

    /**
     * Checks the card path alone, whatever root is currently selected.
     */
    public boolean availExtSDCard() {
        return isAvailSpace(mExtSDCardPath);
    }

    /**
     * 썸네일 디렉토리 생성.
     * @param context
     */
    private static void initThumbnailDirectory(Context context) {
        // Thumbnails go under the app's internal files directory, independent of mUseExtSDPath.
        String thumbnailDirPath = context.getFilesDir()+"/thumbnails";
        File thumbDir = new File(thumbnailDirPath);
        if(!thumbDir.exists()) {
            thumbDir.mkdir();
        }
    }

    /**
     * 디렉토리 유무 체크
     *
     * @param dir
     * @return
     */
    private boolean isDirectoryExist(File dir) {
        // Null-safe; a path that exists as a plain file counts as missing.
        if(dir != null && dir.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * full Path 폴더를 생성한다.
     *
     * @param fullDirPath
     */
    private File makeDirectoryFullPath(String fullDirPath) {
        // Creates only the last level, so callers create parents first; the File is returned even
        // when mkdir fails, and makeFileFullPath then returns null for it.
        File destinationDirectory = new File(fullDirPath);
        if(!destinationDirectory.exists()) {
            destinationDirectory.mkdir();
        }
        return destinationDirectory;
    }

    /**
     * 부모 폴더 내에 파일을 생성하는 프로세스.
     *
     * @param parentDir 파일을 생성하고자하는 부모 폴더
     * @param dirPath 파일명으로 사용할 이름
     * @param filename 파일명(확장자)
     * @param subTitle 파일명에 덧붙일 문자열
     * @param overwrite 기존 파일이 이미 존재할때 덮어쓰기(같은이름의 파일 생성) 여부. false인 경우, 기존파일을 사용한다.
     * @return
     * @throws IOException
     */
    private File makeFileFullPath(File parentDir, String dirPath, String filename, String subTitle, boolean overwrite) throws IOException {
        // The name comes from dirPath when set, keeping only an .mp4 extension from filename:
        // dirPath lec, subtitle en and filename x.mp4 give lec_en.mp4, while x.pdf gives lec_en.
        // With dirPath blank the name is filename followed by the subtitle.
        String subTitleString = "";
        if(StringUtil.isNotBlank(subTitle)) {
            subTitleString = "_"+subTitle;
        }

        if(StringUtil.isNotBlank( dirPath)) {
            if (filename.endsWith(".mp4")) {
                filename = dirPath + subTitleString+".mp4";
            } else {
                filename = dirPath + subTitleString;
            }
        } else {
            filename = filename+subTitleString;
        }

        File file = null;
        // Returns null when parentDir is not a directory. An existing file is deleted first only
        // when overwrite is set, then recreated empty; otherwise the existing file is returned as
        // is. A failed createNewFile is only logged, so the File may not exist.
        if(isDirectoryExist(parentDir)) {
            file = new File(parentDir.getPath()+"/"+filename);
            if(file.exists()) {
                if (overwrite) {
                    if(delete(file)) {
                        Lib.log(filename+" delete ok");
                    } else {
                        Lib.log(filename+" delete fail");
                    }
                }
            }
            if(!file.exists()) {
                if(file.createNewFile()) {
                    Lib.log(filename+" createNewFile ok");
                } else {
                    Lib.log(filename+" createNewFile fail");
                }
            }
        }
        return file;
    }

    /**
     * 부모 폴더 내에 파일을 생성하는 프로세스.
     *
     * @param parentDir 파일을 생성하고자하는 부모 폴더
     * @param filename 파일명(확장자)
     * @param overwrite 기존 파일이 이미 존재할때 덮어쓰기(같은이름의 파일 생성) 여부. false인 경우, 기존파일을 사용한다.
     * @return
     * @throws IOException
     */
    private File makeFileFullPath(File parentDir, String filename, boolean overwrite) throws IOException {

        // Same create-or-reuse steps as the five-argument form, using filename unchanged.
        File file = null;
        if(isDirectoryExist(parentDir)) {
            file = new File(parentDir.getPath()+"/"+filename);
            if(file.exists()) {
                if (overwrite) {
                    if(delete(file)) {
                        Lib.log(filename+" delete ok");
                    } else {
                        Lib.log(filename+" delete fail");
                    }
                }
            }
            if(!file.exists()) {
                if(file.createNewFile()) {
                    Lib.log(filename+" createNewFile ok");
                } else {
                    Lib.log(filename+" createNewFile fail");

                }
            }
        }
        return file;
    }

    /**
     * 부모 폴더 내에 파일을 생성하는 프로세스.
     *
     * @param parentDir 파일을 생성하고자하는 부모 폴더
     * @param dirPath 파일명으로 사용할 이름
     * @param filename 파일명(확장자)
     * @param overwrite 기존 파일이 이미 존재할때 덮어쓰기(같은이름의 파일 생성) 여부. false인 경우, 기존파일을 사용한다.
     * @return
     * @throws IOException
     */
    private File makeFileFullPath(File parentDir, String dirPath, String filename, boolean overwrite) throws IOException {
        // Like the five-argument form without a subtitle; a blank dirPath leaves filename as
        // given.
        if(StringUtil.isNotBlank( dirPath)) {
            if (filename.endsWith(".mp4")) {
                filename = dirPath +".mp4";
            } else {
                filename = dirPath;
            }
        }

        File file = null;
        if(isDirectoryExist(parentDir)) {
            file = new File(parentDir.getPath()+"/"+filename);
            if(file.exists()) {
                if (overwrite) {
                    if(delete(file)) {
                        Lib.log(filename+" delete ok");
                    } else {
                        Lib.log(filename+" delete fail");
                    }
                }
            }
            if(!file.exists()) {
                if(file.createNewFile()) {
                    Lib.log(filename+" createNewFile ok");
                } else {
                    Lib.log(filename+" createNewFile fail");
                }
            }
        }
        return file;
    }

    /**
     * 파일/디렉토리 삭제
     *
     * @param file
     * @return 파일이 존재했으면 true
     */
    private boolean delete(File file) {
        // The result depends only on exists() before the call, not on what delete() returns.
        boolean isSuccess = false;
        if(file != null) {
            if(file.exists()) {
                file.delete();
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 내부 SD card(물리적 sd card가 있더라도 내부 저장소)
     * /Android/data/패키지명/files
     * 와 같은 경로를 string으로 return한다.
     * @return
     */
    private String getIntSDCardPath() {
        // Index 0 of getExternalFilesDirs is the primary shared-storage app directory; when it is
        // unavailable the shared storage root is used, so this path may lack the app directory.
        String internalSDCardPath = null;
        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        if(fs != null && fs.length > 0) {
            if(fs[0] != null) {
                internalSDCardPath = fs[0].getPath();
            } else {
                internalSDCardPath = Environment.getExternalStorageDirectory().getPath();
            }
        } else {
            internalSDCardPath = Environment.getExternalStorageDirectory().getPath();
        }
        return internalSDCardPath;
    }

    /**
     * 외부 sd카드(내장 저장소 이외의 물리적 sd카드) 경로 아래에
     * /Android/data/패키지명/files
     * 디렉토리를 생성하고 그 경로를 string으로 return한다.
     * @param appFileDirName
     * @return
     */
    private String createExtAppDir(String appFileDirName) {
        // mkdirs creates every missing level of the app directory under the card root; the
        // absolute path is returned even if creation fails.
        File extAppDir = new File(appFileDirName+APP_DIR_NAME);
        if(!extAppDir.exists()) {
            extAppDir.mkdirs();
        }
        return extAppDir.getAbsolutePath();
    }


    /**
     * Takes the second getExternalFilesDirs entry, present when a secondary volume is mounted;
     * otherwise asks /proc/mounts, and only when that yields nothing scans storage/. May return
     * null.
     */
    private String getExtSDCardPath2() {
        String extSDCardPath = null;

        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        if(fs != null && fs.length > 1 && fs[1] != null) {
            extSDCardPath = fs[1].getPath();
        } else {
            extSDCardPath = getMountPath();

            if (StringUtil.isBlank(extSDCardPath)) {
                extSDCardPath = getStoragePath();
            }
        }

        return extSDCardPath;
    }

    /**
     * 외부 sd카드가 있을 경우 외부 sd카드 경로를
     * string으로 return한다.
     * @return
     */
    private String getExtSDCardPath() {
        // With two or more entries it takes index 1 only, returning null when that is null, with
        // no fallbacks; with fewer it takes the first readable, writable storage/ entry whose name
        // contains lower-case sd.
        String extSDCardPath = null;

        File[] fs = ContextCompat.getExternalFilesDirs(context, null);
        if(fs != null && fs.length > 1) {
            if(fs[1] != null) {
                extSDCardPath = fs[1].getPath();
            }
        } else {
            File dir = new File("storage/");
            for (File file : dir.listFiles()) {
                if (file.getName().contains("sd")) {
                    if (file.canRead() && file.canWrite()) {
                        extSDCardPath = file.getPath();
                        break;
                    }
                }
            }
        }

        return extSDCardPath;
    }

    /**
     * /proc/mounts 분석을 통한 외부sd card 경로를 return한다.
     *
     * @return
     */
    private String getMountPath() {
        // Keeps mount points that exist as directories, are not system or primary storage paths
        // and hold at least 1 GiB; a path is returned only when exactly one remains, so zero or
        // several candidates give null.
        String exSDCardPath = null;

        List<String> mountList = readMountsFile();
        for(int i=0; i<mountList.size(); i++) {
            String item = (String) mountList.get(i);
            File f = new File(item);
            if(f.exists() && f.isDirectory()) {

                if(isAvailFileSystem(item)) {

                } else {
                    // Decrementing i after remove makes the loop revisit the same index, which now
                    // holds the next element.
                    mountList.remove(i--);
                    continue;
                }

                if(isAvailSpace(item)) {

                } else {
                    mountList.remove(i--);
                    continue;
                }

            } else {
                mountList.remove(i--);
            }
        }
        if(mountList.size()==1) {
            exSDCardPath = (String) mountList.get(0);
        } else {
            exSDCardPath = null;
        }
        return exSDCardPath;
    }

    /**
     * storage 디렉토리에서 외장메모리 찾기
     * @return
     */
    private String getStoragePath() {
        // Returns the first entry of the relative storage/ directory whose lower-cased name
        // contains sd, that is readable and writable and whose sizes differ from the internal
        // root's; null when none match or the directory cannot be listed.
        File dir = new File("storage/");
        File[] dirs = dir.listFiles();
        if(dirs != null) {
            for (File file : dirs) {
                if (file.getName().toLowerCase().contains("sd")) {
                    if (file.canRead() && file.canWrite()) {
                        if(checkDuplicatePath(file)) {

                        } else {
                            return file.getPath();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 내장 SD card와 동일 경로로 판단되는 storage 정보분석
     * @param file
     * @return
     */
    private boolean checkDuplicatePath(File file) {
        // Two paths count as one volume when both total and usable byte counts are equal.
        boolean isDuplicate = false;
        File intSdDir = new File(mIntSDCardPath);
        if(intSdDir.getTotalSpace() == file.getTotalSpace()
                && intSdDir.getUsableSpace() == file.getUsableSpace()) {
            isDuplicate = true;
        }
        return isDuplicate;
    }

    /**
     * /proc/mounts 에서 /dev/block/vold/ 마운트 경로 목록을 return한다.
     *
     * @return
     */
    private List<String> readMountsFile() {
        // Each /proc/mounts line lists device, mount point, type and options separated by
        // whitespace; for devices under /dev/block/vold/ field 1, the mount point, is collected. A
        // missing file gives an empty list.
        List<String> mountList = new ArrayList<>();
        File mountFile = new File("/proc/mounts");
        Scanner scanner = null;
        try {
            scanner = new Scanner(mountFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(scanner == null) {
            return mountList;
        }
        while(scanner.hasNext()) {
            String line = scanner.nextLine();
            if(line.startsWith("/dev/block/vold/")) {
                String[] lineElements = line.split("[ \t]+");
                mountList.add(lineElements[1]);
            }
        }
        return mountList;
    }

    /**
     * 그외의 외장메모리 설정파일 분석을 통한 외장메모리 경로 확인시도.
     * @return
     */
    private List<String> readVoidFile() {
        // Collects the third whitespace-separated field of each dev_mount line, cut at the first
        // colon so a field a:b yields a; an unreadable file gives an empty list.
        List<String> storageList = new ArrayList<>();
        File voldFile = new File("/system/etc/vold.fstab");
        Scanner scanner = null;
        try {
            scanner = new Scanner(voldFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(scanner == null) {
            return storageList;
        }
        while(scanner.hasNext()) {
            String line = scanner.nextLine();
            if(line.startsWith("dev_mount")) {
                String[] lineElements = line.split("[ \t]+");
                String resPath = lineElements[2];
                if(resPath.contains(":")) {
                    resPath = resPath.substring(0 , resPath.indexOf(":"));
                }
                storageList.add(resPath);
            }
        }
        return storageList;
    }

    /**
     * 저장소(내부, 외부 sd카드)의 전체 공간이 1기가 이상인지 판단
     * @return
     */
    public boolean isAvailSpace(String sdCardPath) {
        // Blank paths fail. getTotalSpace returns 0 for a path that does not exist, so a missing
        // path also fails the check against 1024*1024*1024 = 1073741824 bytes, compared as a long.
        if(StringUtil.isNotBlank(sdCardPath)) {

        } else {
            return false;
        }

        File sdCardPathFile = new File(sdCardPath);
        if(sdCardPathFile.getTotalSpace() < (long)1024*1024*1024) {
            return false;
        }
        return true;
    }

    /**
     * 시스템 에러와 충돌을 일으킬만한 디렉토리는
     * 배제하고 앱 전용사용이 가능한 저장소인지 판단.
     * @param dirPath
     * @return
     */
    private boolean isAvailFileSystem(String dirPath) {
        // Matching uses contains, so a listed segment anywhere rejects the path, as in
        // /storage/x/data; the primary shared storage root is rejected too, leaving only other
        // volumes.
        String[] systemPathList = new String[] {
                "/dev", "/mnt/asec", "/mnt/obb",
                "/system", "/data", "/cache",
                "/efs", "/firmware"
        };
        for(int i=0; i<systemPathList.length; i++) {
            if(dirPath.contains(systemPathList[i])) {
                return false;
            }
        }
        // 내장 SD 경로는 제외
        if(StringUtil.equals(Environment.getExternalStorageDirectory().getAbsolutePath(), dirPath)) {
            return false;
        } else {
            return true;
        }
    }
}

/*
 * Keeps an in-memory cache of the logged-in user's per-lesson word study records for the current
 * edition, with running totals of seen, listened and written words for twelve books. Every public
 * read and save first calls getWordStudyStatusFromBmob. That call empties the cache when the user
 * or edition changes, and starts an asynchronous Bmob query if none has succeeded; until the query
 * answers, reads see only what is cached. Saves change the cached record in place, or create a new
 * one, adjust the totals, and send the change to the server without waiting. All state is static
 * and shared by every caller.
 */
package com.obnonia.primeschool.model;

import android.content.Context;
import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.utils.SPUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordStudyStatusUtil {
    /**
     * Holds the records loaded from the server together with those created locally; each record
     * covers one book and lesson, and reads and saves use the first record that matches both.
     */
    private static List<WordStudyStatus> wordStudyStatusList = new ArrayList<>();
    /**
     * Becomes true when the query is sent and false again if it fails, so a failed query is sent
     * again on the next call. It is cleared with the cache when the user or edition changes.
     */
    private static boolean hasQueryed = false;
    /** The user's objectId and the edition that the cache and counts belong to; null without a user. */
    private static String cacheOwner;
    /** Kept from the last load, so the reads below, which get no context, check the owner too. */
    private static Context appContext;
    private static final int[] seeNum = new int[12]; //12册书看的生字数量
    private static final int[] listenNum = new int[12]; //12册书听的生字数量
    private static final int[] writeNum = new int[12]; //12册书写的生字数量

    /**
     * When the logged-in user or the edition differs from the cache's, the cache and counts are
     * emptied first. Without a logged-in user no query is made and hasQueryed stays false, so a
     * later call can still load the list.
     */
    public static void getWordStudyStatusFromBmob(Context context) {
        // The application context is kept instead of the caller's, so the static field does not
        // hold on to an activity.
        appContext = context.getApplicationContext();
        KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
        // The owner key joins objectId and edition with "#": objectId "abc" and edition 2 give
        // "abc#2". Null stands for no logged-in user, and TextUtils.equals treats two nulls as
        // equal.
        final String owner = kaixinUser == null ? null : kaixinUser.getObjectId() + "#" + SPUtil.getEdition(context);
        if (!TextUtils.equals(owner, cacheOwner)) {
            cacheOwner = owner;
            hasQueryed = false;
            wordStudyStatusList = new ArrayList<>();
            // The totals are zeroed here because generateStatusNums only adds to them and never
            // resets them.
            Arrays.fill(seeNum, 0);
            Arrays.fill(listenNum, 0);
            Arrays.fill(writeNum, 0);
        }
        if (hasQueryed) {
            return;
        }
        if (kaixinUser == null) {
            return;
        }
        BmobQuery<WordStudyStatus> query = new BmobQuery<>();
        query.addWhereEqualTo("edition", SPUtil.getEdition(context));
        query.addWhereEqualTo("kaixinUser", kaixinUser);
        // The flag is set before the asynchronous call, so reads made while the query is pending
        // do not send a second query.
        hasQueryed = true;
        query.findObjects(new FindListener<WordStudyStatus>() {
            @Override
            public void done(List<WordStudyStatus> list, BmobException e) {
                // An answer for a user or edition no longer current is dropped.
                if (!owner.equals(cacheOwner)) {
                    return;
                }
                // On failure the flag is cleared so the next read or save retries. On success it
                // stays true until the owner changes.
                hasQueryed = e == null;
                if (e == null) {
                    // Replaces the cache with the server list and counts it. Records added locally
                    // while the query ran are kept after it; they were counted when added.
                    List<WordStudyStatus> addedMeanwhile = wordStudyStatusList;
                    wordStudyStatusList = list;
                    // Counting runs before the locally added records are appended back, so those
                    // records are not counted twice.
                    generateStatusNums();
                    wordStudyStatusList.addAll(addedMeanwhile);
                }
            }
        });
    }

    //WordStudyStatusList更新后，生成所有书的已学会看、听、写的生字的数量
    private static void generateStatusNums() {
        if (wordStudyStatusList == null){
            return;
        }
        if (wordStudyStatusList.size() == 0){
            return;
        }
        // Each record adds the lengths of its id strings to its book's totals, so hasSee "abc" in
        // book 3 adds 3 to seeNum[2]. A book id outside 1 to 12 throws
        // ArrayIndexOutOfBoundsException.
        for (WordStudyStatus wordStudyStatus : wordStudyStatusList) {
            String hasWrite = wordStudyStatus.getHasWrite();
            String hasSee = wordStudyStatus.getHasSee();
            String hasListen = wordStudyStatus.getHasListen();
            int bookIndex = wordStudyStatus.getBookid();
            if (hasWrite != null) {
                writeNum[bookIndex - 1] = writeNum[bookIndex - 1] + hasWrite.length();
            }
            if (hasSee != null) {
                seeNum[bookIndex - 1] = seeNum[bookIndex - 1] + hasSee.length();
            }
            if (hasListen != null) {
                listenNum[bookIndex - 1] = listenNum[bookIndex - 1] + hasListen.length();
            }
        }
    }

    /**
     * Answers from the cache only. The load it triggers is asynchronous, so before the first
     * answer arrives the result is false. Only the first record for the book and lesson is
     * checked, and the test is a substring search in its hasSee string, where seen word ids are
     * stored back to back.
     */
    public static boolean getSeeStatus(int bookId, int lessonId, String wordId) {
        if (appContext != null) getWordStudyStatusFromBmob(appContext);
        if (wordStudyStatusList == null || wordStudyStatusList.size() == 0) {
            return false;
        }
        for (WordStudyStatus wordStudyStatus : wordStudyStatusList) {
            if (wordStudyStatus.getBookid() == bookId && wordStudyStatus.getLessonid() == lessonId) {
                String hasSee = wordStudyStatus.getHasSee();
                if (hasSee == null) {
                    return false;
                } else {
                    return hasSee.contains(wordId);
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as getSeeStatus, but on the hasListen string.
     */
    public static boolean getListenStatus(int bookId, int lessonId, String wordId) {
        if (appContext != null) getWordStudyStatusFromBmob(appContext);
        if (wordStudyStatusList == null || wordStudyStatusList.size() == 0) {
            return false;
        }
        for (WordStudyStatus wordStudyStatus : wordStudyStatusList) {
            if (wordStudyStatus.getBookid() == bookId && wordStudyStatus.getLessonid() == lessonId) {
                String hasListen = wordStudyStatus.getHasListen();
                if (hasListen == null) {
                    return false;
                } else {
                    return hasListen.contains(wordId);
                }
            }
        }
        return false;
    }

    /**
     * Same lookup as getSeeStatus, but on the hasWrite string.
     */
    public static boolean getWriteStatus(int bookId, int lessonId, String wordId) {
        if (appContext != null) getWordStudyStatusFromBmob(appContext);
        if (wordStudyStatusList == null || wordStudyStatusList.size() == 0) {
            return false;
        }
        for (WordStudyStatus wordStudyStatus : wordStudyStatusList) {
            if (wordStudyStatus.getBookid() == bookId && wordStudyStatus.getLessonid() == lessonId) {
                String hasWrite = wordStudyStatus.getHasWrite();
                if (hasWrite == null) {
                    return false;
                } else {
                    return hasWrite.contains(wordId);
                }
            }
        }
        return false;
    }

    public static void saveHasSee(final Context context, int bookId, int lessonId, String wordId) {
        // The cache is first made the current user's and edition's. The count grows only for a
        // logged-in user and a word not yet seen. A bookId outside 1 to 12 throws when counted.
        getWordStudyStatusFromBmob(context);
        if (cacheOwner != null && !getSeeStatus(bookId, lessonId, wordId)) seeNum[bookId - 1]++;
        if (wordStudyStatusList == null) {
            wordStudyStatusList = new ArrayList<>();
        }
        // With nothing cached, either no record exists yet or the query has not answered. Both
        // cases create a new record.
        if (wordStudyStatusList.size() == 0) {
            addSeeStudyStatus(context, bookId, lessonId, wordId);
            return;
        } else {
            // The matching record is the cached object itself, so reads see the change at once.
            for (WordStudyStatus wordStudyStatus : wordStudyStatusList) {
                if (wordStudyStatus.getBookid() == bookId && wordStudyStatus.getLessonid() == lessonId) {
                    String hasSee = wordStudyStatus.getHasSee();
                    if (hasSee == null) {
                        wordStudyStatus.setHasSee(wordId);
                    } else if (!hasSee.contains(wordId)) {
                        // Word ids are appended with no separator: hasSee "ab" plus "c" gives
                        // "abc", which is the string generateStatusNums measures.
                        hasSee = hasSee + wordId;
                        wordStudyStatus.setHasSee(hasSee);
                    }
                    // The user's current class code, when non-empty, is copied onto the record on
                    // every save.
                    KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
                    if (kaixinUser != null) {
                        String classCode = kaixinUser.getClass_code();
                        if (classCode != null) {
                            if (classCode.length() > 0) {
                                wordStudyStatus.setClass_code(classCode);
                            }
                        }
                    }
                    //更新到bomb数据中
                    wordStudyStatus.update(wordStudyStatus.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {

                        }
                    });
                    return;
                }
            }
            // No record exists for this book and lesson yet, so one is created.
            addSeeStudyStatus(context, bookId, lessonId, wordId);
        }
    }

    /**
     * Mirrors saveHasSee, but works on the hasListen string and listenNum.
     */
    public static void saveHasListen(final Context context, int bookId, int lessonId, String wordId) {
        getWordStudyStatusFromBmob(context);
        if (cacheOwner != null && !getListenStatus(bookId, lessonId, wordId)) listenNum[bookId - 1]++;
        if (wordStudyStatusList == null) {
            wordStudyStatusList = new ArrayList<>();
        }
        if (wordStudyStatusList.size() == 0) {
            addListenStudyStatus(context, bookId, lessonId, wordId);
            return;
        } else {
            for (WordStudyStatus wordStudyStatus : wordStudyStatusList) {
                if (wordStudyStatus.getBookid() == bookId && wordStudyStatus.getLessonid() == lessonId) {
                    String hasListen = wordStudyStatus.getHasListen();
                    if (hasListen == null) {
                        wordStudyStatus.setHasListen(wordId);
                    } else if (!hasListen.contains(wordId)) {
                        hasListen = hasListen + wordId;
                        wordStudyStatus.setHasListen(hasListen);
                    }
                    KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
                    if (kaixinUser != null) {
                        String classCode = kaixinUser.getClass_code();
                        if (classCode != null) {
                            if (classCode.length() > 0) {
                                wordStudyStatus.setClass_code(classCode);
                            }
                        }
                    }
                    //更新到bomb数据中
                    wordStudyStatus.update(wordStudyStatus.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {

                        }
                    });
                    return;
                }
            }
            addListenStudyStatus(context, bookId, lessonId, wordId);
        }
    }

    /**
     * Mirrors saveHasSee, but works on the hasWrite string and writeNum.
     */
    public static void saveHasWrite(final Context context, int bookId, int lessonId, String wordId) {
        getWordStudyStatusFromBmob(context);
        if (cacheOwner != null && !getWriteStatus(bookId, lessonId, wordId)) writeNum[bookId - 1]++;
        if (wordStudyStatusList == null) {
            wordStudyStatusList = new ArrayList<>();
        }
        if (wordStudyStatusList.size() == 0) {
            addWriteStudyStatus(context, bookId, lessonId, wordId);
            return;
        } else {
            for (WordStudyStatus wordStudyStatus : wordStudyStatusList) {
                if (wordStudyStatus.getBookid() == bookId && wordStudyStatus.getLessonid() == lessonId) {
                    String hasWrite = wordStudyStatus.getHasWrite();
                    if (hasWrite == null) {
                        wordStudyStatus.setHasWrite(wordId);
                    } else if (!hasWrite.contains(wordId)) {
                        hasWrite = hasWrite + wordId;
                        wordStudyStatus.setHasWrite(hasWrite);
                    }
                    KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
                    if (kaixinUser != null) {
                        String classCode = kaixinUser.getClass_code();
                        if (classCode != null) {
                            if (classCode.length() > 0) {
                                wordStudyStatus.setClass_code(classCode);
                            }
                        }
                    }
                    //更新到bomb数据中
                    wordStudyStatus.update(wordStudyStatus.getObjectId(), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {

                        }
                    });
                    return;
                }
            }
            addWriteStudyStatus(context, bookId, lessonId, wordId);
        }
    }

    /**
     * Creates the record for a lesson that has no record yet. With no logged-in user it returns
     * without caching or saving.
     */
    private static void addSeeStudyStatus(Context context, int bookId, int lessonId, String wordId) {
        final KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null) {
            return;
        }
        // The edition is stored so the record matches the edition filter of later queries.
        int edition = SPUtil.getEdition(context);
        final WordStudyStatus wordStudyStatus = new WordStudyStatus();
        wordStudyStatus.setEdition(edition);
        wordStudyStatus.setBookid(bookId);
        wordStudyStatus.setLessonid(lessonId);
        wordStudyStatus.setKaixinUser(kaixinUser);
        wordStudyStatus.setPhone(kaixinUser.getMobilePhoneNumber());
        String classCode = kaixinUser.getClass_code();
        if (classCode != null) {
            if (classCode.length() > 0) {
                wordStudyStatus.setClass_code(classCode);
            }
        }
        wordStudyStatus.setHasSee(wordId);
        // The record enters the cache before the save is sent, so reads see it at once. It stays
        // cached whatever the save's result, since the callback does nothing.
        wordStudyStatusList.add(wordStudyStatus);
        wordStudyStatus.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {

            }
        });
    }

    /**
     * Same as addSeeStudyStatus, but the first word goes into hasListen.
     */
    private static void addListenStudyStatus(Context context, int bookId, int lessonId, String wordId) {
        final KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null) {
            return;
        }
        int edition = SPUtil.getEdition(context);
        final WordStudyStatus wordStudyStatus = new WordStudyStatus();
        wordStudyStatus.setEdition(edition);
        wordStudyStatus.setBookid(bookId);
        wordStudyStatus.setLessonid(lessonId);
        wordStudyStatus.setKaixinUser(kaixinUser);
        wordStudyStatus.setPhone(kaixinUser.getMobilePhoneNumber());
        String classCode = kaixinUser.getClass_code();
        if (classCode != null) {
            if (classCode.length() > 0) {
                wordStudyStatus.setClass_code(classCode);
            }
        }
        wordStudyStatus.setHasListen(wordId);
        wordStudyStatusList.add(wordStudyStatus);
        wordStudyStatus.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {

            }
        });
    }

    /**
     * Same as addSeeStudyStatus, but the first word goes into hasWrite.
     */
    private static void addWriteStudyStatus(Context context, int bookId, int lessonId, String wordId) {
        final KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser == null) {
            return;
        }
        int edition = SPUtil.getEdition(context);
        final WordStudyStatus wordStudyStatus = new WordStudyStatus();
        wordStudyStatus.setEdition(edition);
        wordStudyStatus.setBookid(bookId);
        wordStudyStatus.setLessonid(lessonId);
        wordStudyStatus.setKaixinUser(kaixinUser);
        wordStudyStatus.setPhone(kaixinUser.getMobilePhoneNumber());
        String classCode = kaixinUser.getClass_code();
        if (classCode != null) {
            if (classCode.length() > 0) {
                wordStudyStatus.setClass_code(classCode);
            }
        }
        wordStudyStatus.setHasWrite(wordId);
        wordStudyStatusList.add(wordStudyStatus);
        wordStudyStatus.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {

            }
        });
    }

    /**
     * Triggers the load, then returns the cached total for a book from 1 to 12; other values throw
     * ArrayIndexOutOfBoundsException. Before the query answers, the total can still be zero.
     */
    public static int getSeeNum(int book) {
        if (appContext != null) getWordStudyStatusFromBmob(appContext);
        return seeNum[book - 1];
    }

    /**
     * Same as getSeeNum, for listened words.
     */
    public static int getListenNum(int book) {
        if (appContext != null) getWordStudyStatusFromBmob(appContext);
        return listenNum[book - 1];
    }

    /**
     * Same as getSeeNum, for written words.
     */
    public static int getWriteNum(int book) {
        if (appContext != null) getWordStudyStatusFromBmob(appContext);
        return writeNum[book - 1];
    }

    //返回12册书的学习数量：每册依次为看的数量、听的数量、写的数量
    public static int[] getAllBookStudyCount() {
        // Twelve books with three totals each fill 36 slots. Book n takes indexes 3(n-1) to
        // 3(n-1)+2, so book 2 uses 3, 4 and 5. Unlike getSeeNum, it triggers no load and returns
        // whatever totals are cached.
        int result[] = new int[36];
        for (int i = 0; i < 36; i += 3) {
            result[i] = seeNum[i / 3];
            result[i + 1] = listenNum[i / 3];
            result[i + 2] = writeNum[i / 3];
        }
        return result;
    }
}

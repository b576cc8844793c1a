// Stand-in for the phone's face service com.arcsoft.arcsoftservice/.ArcSoftService,
// another app that FaceRecognition and ArcsoftServiceClient bind to: face detection reports the
// faces the platform's android.media.FaceDetector finds in the given image, a face's feature is
// its face area sampled in grey, authentication ranks stored features by likeness, and the image
// operations pass the picture through (the saves copy it to the output file).
package com.arcsoft.arcsoftservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ArcSoftService extends Service {
    /** A feature: the face area sampled on a FEATURE_SIDE x FEATURE_SIDE grid, one grey byte each. */
    private static final int FEATURE_SIDE = 32;

    private final RemoteCallbackList<IArcSoftServiceCallback> mCallbacks = new RemoteCallbackList<IArcSoftServiceCallback>();
    private String mTmpFile;

    private final IArcSoftService.Stub mBinder = new IArcSoftService.Stub() {
        public void registerCallback(IArcSoftServiceCallback cb) {
            mCallbacks.register(cb);
        }

        public void unregisterCallback(IArcSoftServiceCallback cb) {
            mCallbacks.unregister(cb);
        }

        public int validTmpFileName(String tmp_filename1, String tmp_filename2, String tmp_filename3) {
            mTmpFile = tmp_filename1;
            return new File(mTmpFile).canRead() ? 0 : 1;
        }

        public int invalidTmpFileName() {
            mTmpFile = null;
            return 0;
        }

        public int processFaceDetect(byte[] imgDatra, int width, int linebyte, int height, int maxFaceNum, int Priority, int[] FaceRes, int[] FaceNum) {
            Bitmap image = toBitmap(imgDatra, width, linebyte, height);
            FaceDetector.Face[] faces = new FaceDetector.Face[maxFaceNum];
            int found = new FaceDetector(width, height, maxFaceNum).findFaces(image.copy(Bitmap.Config.RGB_565, false), faces);
            PointF mid = new PointF();
            for (int i = 0; i < found; i++) {
                // (top, bottom, left, right, orientation) of the face, an eyes' distance around its middle
                faces[i].getMidPoint(mid);
                float r = faces[i].eyesDistance();
                FaceRes[i * 5] = (int) Math.max(0, mid.y - r);
                FaceRes[i * 5 + 1] = (int) Math.min(height, mid.y + r);
                FaceRes[i * 5 + 2] = (int) Math.max(0, mid.x - r);
                FaceRes[i * 5 + 3] = (int) Math.min(width, mid.x + r);
                FaceRes[i * 5 + 4] = 0;
            }
            FaceNum[0] = found;
            return 0;
        }

        public int processFaceDetectTmpFile(int width, int linebyte, int height, int maxFaceNum, int Priority, int[] FaceRes, int[] FaceNum) {
            byte[] image = read(mTmpFile);
            return image == null ? 1 : processFaceDetect(image, width, linebyte, height, maxFaceNum, Priority, FaceRes, FaceNum);
        }

        public int processRedEyeRemove(byte[] imgData, int width, int linebyte, int height) {
            return imgData == null ? 1 : 0;
        }

        public int saveRedEyeRemove(String input_filename, String output_filename) {
            return save(input_filename, output_filename);
        }

        public int processRedEyeRemoveTmpFile(int width, int linebyte, int height) {
            return processRedEyeRemove(read(mTmpFile), width, linebyte, height);
        }

        public int processFaceBeautifier(byte[] imgData, int width, int linebyte, int height, int option, int cleanLevel, int[] FaceRes, int FaceNum) {
            return imgData == null ? 1 : 0;
        }

        public int saveFaceBeautifier(String input_filename, String output_filename, int option, int cleanLevel, int[] FaceRes, int FaceNum) {
            return save(input_filename, output_filename);
        }

        public int processFaceBeautifierTmpFile(int width, int linebyte, int height, int option, int cleanLevel, int[] FaceRes, int FaceNum) {
            return processFaceBeautifier(read(mTmpFile), width, linebyte, height, option, cleanLevel, FaceRes, FaceNum);
        }

        public int processLiveEffect(byte[] imgData, int width, int height, int linebytes, int effectID, int[] para, int ParaNum) {
            return imgData == null ? 1 : 0;
        }

        public int saveLiveEffect(String input_filename, String output_filename, int effectID, int[] para, int ParaNum) {
            return save(input_filename, output_filename);
        }

        public int processLiveEffectTmpFile(int width, int height, int linebytes, int effectID, int[] para, int ParaNum) {
            return processLiveEffect(read(mTmpFile), width, height, linebytes, effectID, para, ParaNum);
        }

        public int processExtractFRFeature(byte[] imgDatra, int register, int width, int linebyte, int height, int[] FaceRes, byte[] FRFeature, int[] Featuresize) {
            int top = FaceRes[0], bottom = FaceRes[1], left = FaceRes[2], right = FaceRes[3];
            if (imgDatra == null || right <= left || bottom <= top) {
                return 1;
            }
            Bitmap image = toBitmap(imgDatra, width, linebyte, height);
            for (int y = 0; y < FEATURE_SIDE; y++) {
                for (int x = 0; x < FEATURE_SIDE; x++) {
                    int c = image.getPixel(left + x * (right - left) / FEATURE_SIDE, top + y * (bottom - top) / FEATURE_SIDE);
                    FRFeature[y * FEATURE_SIDE + x] = (byte) ((Color.red(c) * 30 + Color.green(c) * 59 + Color.blue(c) * 11) / 100);
                }
            }
            Featuresize[0] = FEATURE_SIDE * FEATURE_SIDE;
            return 0;
        }

        public int processExtractFRFeatureTmpFile(int register, int width, int linebyte, int height, int[] FaceRes, byte[] FRFeature, int[] Featuresize) {
            return processExtractFRFeature(read(mTmpFile), register, width, linebyte, height, FaceRes, FRFeature, Featuresize);
        }

        public int processAuthenticationEx(byte[] reffeature, int refNum, byte[] probfeature, int[] frResult_score, int[] pIID, int[] frResult_num) {
            // the references are stored one after another, each as long as the probe
            int refs = reffeature == null ? 0 : Math.min(refNum, reffeature.length / probfeature.length);
            int[] scores = new int[refs];
            for (int id = 0; id < refs; id++) {
                long difference = 0;
                for (int i = 0; i < FEATURE_SIDE * FEATURE_SIDE; i++) {
                    difference += Math.abs((reffeature[id * probfeature.length + i] & 0xFF) - (probfeature[i] & 0xFF));
                }
                scores[id] = (int) (100 - difference * 100 / (255L * FEATURE_SIDE * FEATURE_SIDE));
            }
            // the best frResult_num[0] of them, most alike first
            frResult_num[0] = Math.min(frResult_num[0], refs);
            for (int k = 0; k < frResult_num[0]; k++) {
                int best = 0;
                for (int id = 1; id < refs; id++) {
                    if (scores[id] > scores[best]) {
                        best = id;
                    }
                }
                frResult_score[k] = scores[best];
                pIID[k] = best;
                scores[best] = -1;
            }
            return refs > 0 ? 0 : 1;
        }

        public int processAuthenticationExFromFile(String input_filename, int refNum, byte[] probfeature, int[] frResult_score, int[] pIID, int[] frResult_num) {
            return processAuthenticationEx(read(input_filename), refNum, probfeature, frResult_score, pIID, frResult_num);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** The picture's pixels as the caller copied them out of its Bitmap, linebyte bytes a row. */
    private static Bitmap toBitmap(byte[] pixels, int width, int linebyte, int height) {
        Bitmap image = Bitmap.createBitmap(width, height,
                linebyte / width == 2 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888);
        image.copyPixelsFromBuffer(ByteBuffer.wrap(pixels, 0, linebyte * height));
        return image;
    }

    private static byte[] read(String path) {
        try {
            return path == null ? null : Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** The operations pass the picture through: the output is the input; the callers hear when it is done. */
    private int save(String input, String output) {
        int result = 0;
        try {
            Files.copy(new File(input).toPath(), new File(output).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            result = 1;
        }
        for (int i = mCallbacks.beginBroadcast() - 1; i >= 0; i--) {
            try {
                mCallbacks.getBroadcastItem(i).processCompleted(result);
            } catch (android.os.RemoteException e) {
                // that caller is gone
            }
        }
        mCallbacks.finishBroadcast();
        return result;
    }
}

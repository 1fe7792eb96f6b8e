/*
 * Runs on the processor's executor to save a new exam's frames. It moves the frames held by the
 * processor into the session's previous frames and clears the processor's last results. It then
 * writes each new frame to a numbered file in a folder named by the session id, records it in the
 * session's frames and pending uploads, and finally posts completion to the processor's handler.
 */
package io.healthy.core.exam;

import io.healthy.core.algo.AlgoEngine;
import io.healthy.core.camera.Frame;

import java.io.File;
import java.util.List;

import unnamed.ExamSession;

public class FrameSaver implements Runnable {
    public final ExamProcessor processor;
    public final List frameList;
    public final ExamProcessor.Listener listener;
    public final ExamSession session;

    public FrameSaver(ExamProcessor processor, ExamSession session, List frameList,
               ExamProcessor.Listener listener) {
        this.processor = processor;
        this.session = session;
        this.frameList = frameList;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (!processor.frames.isEmpty()) {
            session.previousFrames.addAll(processor.frames);
        }

        processor.frames.clear();
        processor.lastResults = null;
        processor.lastExamId = null;

        // New frames are numbered after the ones already kept by the session
        int currentImageNumber = session.previousFrames.size();
        for (int i = 0; i < frameList.size(); i++) {
            Frame frame = (Frame) frameList.get(i);
            // The two ints add before the suffix is joined, so with 3 previous frames and suffix
            // S, i = 0 gives the name "3" followed by S.
            frame.setFilePath(new File(processor.context.getFilesDir().getAbsolutePath().concat(File.separator).concat(session.id), i + currentImageNumber + processor.model.getImagesSuffix()).getAbsolutePath());

            AlgoEngine.saveFrame(frame);
            // Set again now that the file exists, so the frame carries its size.
            frame.setFilePath(frame.getFilePath());

            session.frames.add(frame);
            // Paths queue in frame order, and uploadFrames sends the head first.
            session.pendingUploads.add(frame.getFilePath());
        }

        processor.handler.post(new FrameSaverFinished(this));
    }
}

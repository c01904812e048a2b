/*
 * Joins the clips named in fileList, read from videoDir, into one mp4 using mp4parser. Every video
 * track and every sound track is collected in list order, and each kind is wrapped in a single
 * AppendTrack. The built container is written to a new, uniquely named file beside videoDir. The
 * constructor only stores its inputs, and appendVideo does all the work.
 */
package com.melverio.onesecondvideo.common;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins clips of videoDir, in the order given, into one new mp4 in the parent folder, where
 * galleries find it.
 */
public class AppendVideo {

    /**
     * Names are relative to videoDir, and their order here is the order of the output.
     */
    private String[] fileList;
    private File videoDir;

    public AppendVideo(String[] fileList, File videoDir) {
        this.fileList = fileList;
        this.videoDir = videoDir;
    }

    /**
     * Returns the new file's path, or "" when the clips hold no track to join.
     */
    public String appendVideo() throws IOException {
        // Tracks of any other handler type are dropped.
        List<Track> videoTracks = new ArrayList<Track>();
        List<Track> audioTracks = new ArrayList<Track>();
        for (String name : fileList) {
            // Every clip is read before any output exists, so a clip that cannot be read leaves no
            // new file behind.
            Movie clip = MovieCreator.build(new File(videoDir, name).getPath());
            for (Track track : clip.getTracks()) {
                // "vide" and "soun" are mp4's video and sound handler types. For clips X then Y,
                // the joined video holds X's samples followed by Y's, which PublishTest checks
                // sample by sample.
                if (track.getHandler().equals("vide")) {
                    videoTracks.add(track);
                } else if (track.getHandler().equals("soun")) {
                    audioTracks.add(track);
                }
            }
        }

        Movie result = new Movie();
        // A kind with no tracks is skipped, so clips without sound give a video-only file.
        if (!videoTracks.isEmpty()) {
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }
        if (!audioTracks.isEmpty()) {
            result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (result.getTracks().isEmpty()) {
            return "";
        }

        Container container = new DefaultMp4Builder().build(result);
        // createTempFile picks a name no existing file has, so a second publish never overwrites
        // the first.
        File video = File.createTempFile("OneSecondVideo_", ".mp4", videoDir.getParentFile());
        FileOutputStream out = new FileOutputStream(video);
        // The finally block closes the stream even when writing throws.
        try {
            container.writeContainer(out.getChannel());
        } finally {
            out.close();
        }
        return video.getPath();
    }
}

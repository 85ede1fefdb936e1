/*
 * Recognises music playback and volume commands through ten static-word sub-models held in one
 * collection model. Each nested model is built from its own HomeModelData word list. When one of
 * those words matches, the model turns the alias array into a MusicControl carrying a fixed
 * MusicControlType. The parent's init and initModels run first, then this class sets its name and
 * registers the ten models.
 */
package com.braverex.command.model.music;

import com.braverex.command.data.HomeModelData;
import com.braverex.command.data.music.MusicControl;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.StaticInputWordsModel;

public class MusicControlModel extends CollectionModel {

    @Override
    protected void init() {
        super.init();
        modelName = "MUSIC_CONTROL_MODEL";
    }

    @Override
    protected void initModels() {
        super.initModels();
        // Registration order is the order written here, from next track through play list; each
        // model reports its own modelName, which mirrors its HomeModelData constant.
        addModels(
                new NextMusicControlModel(),
                new PreviousMusicControlModel(),
                new PauseMusicControlModel(),
                new StopMusicControlModel(),
                new UpVolumnControlModel(),
                new DownVolumnControlModel(),
                new MuteVolumnControlModel(),
                new PlayMusicControlModel(),
                new PlaySongControlModel(),
                new PlayListControlModel()
                );
    }

    /**
     * Maps the next-track word list to MusicControlType.NEXT.
     */
    class NextMusicControlModel extends StaticInputWordsModel<MusicControl> {

        public NextMusicControlModel() {
            super(HomeModelData.PLAY_NEXT_MUSIC_CONTROL);
            modelName = "PLAY_NEXT_MUSIC_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            // The alias array comes from the matched word list; the type argument is the only
            // thing that tells these ten classes apart.
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.NEXT);
        }

    }

    /**
     * Maps the previous-track word list to MusicControlType.PREVIOUS.
     */
    class PreviousMusicControlModel extends StaticInputWordsModel<MusicControl> {

        public PreviousMusicControlModel() {
            super(HomeModelData.PLAY_PREVIOUS_MUSIC_CONTROL);
            modelName = "PLAY_PREVIOUS_MUSIC_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.PREVIOUS);
        }

    }

    /**
     * Maps the pause words to MusicControlType.PAUSE, kept separate from STOP below.
     */
    class PauseMusicControlModel extends StaticInputWordsModel<MusicControl> {

        public PauseMusicControlModel() {
            super(HomeModelData.PAUSE_MUSIC_CONTROL);
            modelName = "PAUSE_MUSIC_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.PAUSE);
        }

    }

    /**
     * Maps the stop words to MusicControlType.STOP.
     */
    class  StopMusicControlModel extends StaticInputWordsModel<MusicControl> {

        public StopMusicControlModel() {
            super(HomeModelData.STOP_MUSIC_CONTROL);
            modelName = "STOP_MUSIC_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.STOP);
        }

    }

    /**
     * Volume up reads from HomeModelData.UP_VOLUME_CONTROL but produces
     * MusicControlType.UP_VOLUMN; the spellings differ between the two constants.
     */
    class UpVolumnControlModel extends StaticInputWordsModel<MusicControl> {

        public UpVolumnControlModel() {
            super(HomeModelData.UP_VOLUME_CONTROL);
            modelName = "UP_VOLUME_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.UP_VOLUMN);
        }

    }

    /**
     * Maps the volume-down words to MusicControlType.DOWN_VOLUMN.
     */
    class DownVolumnControlModel extends StaticInputWordsModel<MusicControl> {

        public DownVolumnControlModel() {
            super(HomeModelData.DOWN_VOLUMN_CONTROL);
            modelName = "DOWN_VOLUMN_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.DOWN_VOLUMN);
        }

    }

    /**
     * Maps the mute words to MusicControlType.MUTE_VOLUMN.
     */
    class MuteVolumnControlModel extends StaticInputWordsModel<MusicControl> {

        public MuteVolumnControlModel() {
            super(HomeModelData.MUTE_VOLUMN_CONTROL);
            modelName = "MUTE_VOLUMN_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.MUTE_VOLUMN);
        }

    }

    /**
     * Three play variants follow, each with its own word list and type: general play (PLAY_MUSIC),
     * play a song (PLAY_SONG) and play a list (PLAY_LIST).
     */
    class PlayMusicControlModel extends StaticInputWordsModel<MusicControl> {

        public PlayMusicControlModel() {
            super(HomeModelData.PLAY_MUSIC_CONTROL);
            modelName = "PLAY_MUSIC_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.PLAY_MUSIC);
        }

    }

    class PlaySongControlModel extends StaticInputWordsModel<MusicControl> {

        public PlaySongControlModel() {
            super(HomeModelData.PLAY_SONG_CONTROL);
            modelName = "PLAY_SONG_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            // A song request yields PLAY_SONG, as distinct from PLAY_MUSIC above.
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.PLAY_SONG);
        }

    }

    class PlayListControlModel extends StaticInputWordsModel<MusicControl> {

        public PlayListControlModel() {
            super(HomeModelData.PLAY_LIST_CONTROL);
            modelName = "PLAY_LIST_CONTROL";
        }

        @Override
        protected MusicControl getDataFromStringArray(String[] alias) {
            // A play-list request yields PLAY_LIST.
            return MusicControl.createFromStringArray(alias,MusicControl.MusicControlType.PLAY_LIST);
        }
    }

}

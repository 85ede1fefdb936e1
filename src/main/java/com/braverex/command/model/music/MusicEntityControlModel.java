/*
 * Recognises whether a music command targets a song or a playlist. Two static-word sub-models are
 * grouped into one collection, and each turns a matched alias array into a MusicControlEntity with
 * a fixed MusicEntityType.
 */
package com.braverex.command.model.music;

import com.braverex.command.data.HomeModelData;
import com.braverex.command.data.music.MusicControlEntity;
import com.braverex.command.model.common.CollectionModel;
import com.braverex.command.model.common.StaticInputWordsModel;

public class MusicEntityControlModel extends CollectionModel {

    @Override
    protected void init() {
        super.init();
        modelName = "MUSIC_ENTITY_CONTROL_MODEL";
    }

    @Override
    protected void initModels() {
        super.initModels();
        // The song model is registered before the playlist model.
        addModels(
                new SongMusicEntityModel(),
                new PlayListMusicEntityModel()
                );
    }

    class SongMusicEntityModel extends StaticInputWordsModel<MusicControlEntity> {

        public SongMusicEntityModel() {
            super(HomeModelData.SONG_MUSIC_ENTITY);
            modelName = "SONG_MUSIC_ENTITY";
        }

        @Override
        protected MusicControlEntity getDataFromStringArray(String[] alias) {
            // Any word from SONG_MUSIC_ENTITY yields MusicEntityType.SONG.
            return MusicControlEntity.createFromStringArray(alias,MusicControlEntity.MusicEntityType.SONG);
        }

    }

    class PlayListMusicEntityModel extends StaticInputWordsModel<MusicControlEntity> {

        public PlayListMusicEntityModel() {
            super(HomeModelData.PLAYLIST_MUSIC_ENTITY);
            modelName = "PLAYLIST_MUSIC_ENTITY";
        }

        @Override
        protected MusicControlEntity getDataFromStringArray(String[] alias) {
            // Any word from PLAYLIST_MUSIC_ENTITY yields MusicEntityType.PLAYLIST.
            return MusicControlEntity.createFromStringArray(alias,MusicControlEntity.MusicEntityType.PLAYLIST);
        }

    }
}

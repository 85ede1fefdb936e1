/*
 * Keeps lists of the home's areas, devices, music servers and functions taken from
 * ApplicationService and wrapped by the supplied HomeDataFactory. It also turns command text into
 * a CommandRequestModel through a model pipeline that is built on first use. reload builds areas
 * and devices before functions, because each function's area is found among the areas already
 * built. The home control entity model is constructed with this object and reloaded after each
 * rebuild.
 */
package com.braverex.command;

import android.util.Log;

import com.braverex.command.common.CommandRequestModel;
import com.braverex.command.common.active.NonCommandActive;
import com.braverex.command.data.entity.HomeDeviceType;
import com.braverex.command.home.AreaCommon;
import com.braverex.command.home.DeviceCommon;
import com.braverex.command.home.FunctionCommon;
import com.braverex.command.home.HomeDataFactory;
import com.braverex.command.home.HomeDataManager;
import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.command.home.sematic.SematicModelProcessed;
import com.braverex.command.model.common.PipeLineModel;
import com.braverex.command.model.control.ControlModel;
import com.braverex.command.model.home.HomeControlEntityModel;
import com.braverex.command.model.misc.AmountModel;
import com.braverex.command.model.music.MusicModel;
import com.braverex.command.model.time.TimeModel;
import com.braverex.command.model.value.ValueModel;
import com.braverex.command.struct.result.ResultsProcess;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.home.Area;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.sync.interfaces.home.FunctionArray;
import com.braverex.sync.interfaces.home.HomeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class HomeServiceSync implements HomeDataManager
{
	private List<FunctionCommon<?>> functions;
	private List<AreaCommon<?>> areas;
	private List<DeviceCommon<?>> devices;
	private List<MusicDeviceCommon<?>> musics;
	private boolean exit  =  false;

	private PipeLineModel pipeLineModel;
	private HomeControlEntityModel homeControlEntityModel;
	
	/**
	 * Starts true so the constructor's reload runs. processHomeService leaves it true only when no
	 * function was built, so once at least one function exists, later reloads return at once.
	 */
	private boolean isChangeData  =  true;

	private HomeDataFactory homeDataFactory;

	public HomeServiceSync(HomeDataFactory homeDataFactory)
	{
		if(homeDataFactory  ==  null)
		{
			throw new RuntimeException("HomeDataFactory null");
		}

		this.homeDataFactory  =  homeDataFactory;

		reload();
		initHomeDeviceType();
	}

	public void exit()
	{
		exit  =  true;
	}

	/**
	 * Create command request model to process a command.
	 * @param control - input value text.
	 * @return the request model, or null if the input is empty.
	 */
	public CommandRequestModel createRequestCommand(String control)
	{
		// Empty input gives null, which createRequestCommands treats like any other entry that
		// produced no model.
		if(control  ==  null || control.isEmpty())
		{
			return null;
		}

		String normalized  =  SMCService.normalTextProcesser.apply(control);

		String[] words  =  SMCService.normalTextProcesser.textToWords(normalized);

		// The pipeline is built on first use rather than in the constructor.
		if(pipeLineModel  ==  null)
		{
			initPipeLineModel();
		}

		ResultsProcess resParent  =  new ResultsProcess(words);

		ResultsProcess modelProcessed;

		// Locking on the pipeline serialises calls from different threads through the shared
		// model.
		synchronized (pipeLineModel)
		{
			modelProcessed  =  pipeLineModel.process(resParent);
		}

		Log.e("SMCService", "CALL COMMAND:" + control);
		Log.e("SMCService", "TEXT PROCESSED:" + Arrays.toString(words));
		Log.e("SMCService", "MODEL PROCESSED:" + modelProcessed.toString());

		// The original text, not the normalised words, is stored on the model.
		CommandRequestModel commandRequestModel  =  SematicModelProcessed.getInstance().process(modelProcessed, SMCService.homeContext);
		if(commandRequestModel != null)
		{
			commandRequestModel.setCommandString(control);
		}

		return commandRequestModel;
	}

	/**
	 * Create request model to process from array of commands. the order string of array define the priority of process.
	 * @param commands
	 * @return
	 */
	public CommandRequestModel createRequestCommands(String[] commands)
	{
		CommandRequestModel model  =  null;

		// Returns the first model that is not a NonCommandActive, or otherwise the last entry's
		// result. For example, if the first entry gives a NonCommandActive and the second gives
		// null, the result is null; an empty array also gives null.
		for(String command : commands)
		{
			model  =  createRequestCommand(command);
			if(model != null && (model instanceof NonCommandActive) == false)
			{
				return model;
			}
		}

		return model;
	}

	@Override
	public Collection<FunctionCommon<?>> functions()
	{
		return functions;
	}

	@Override
	public Collection<AreaCommon<?>> areas()
	{
		return areas;
	}

	@Override
	public Collection<DeviceCommon<?>> devices()
	{
		return devices;
	}

	@Override
	public Collection<MusicDeviceCommon<?>> musics()
	{
		return musics;
	}

	@Override
	public void reload()
	{
		if(!isChangedData())
		{
			return;
		}

		// Order matters: processHomeService looks up areas built by processHomeDataService.
		processHomeDataService();
		processMusicDataService();
		processHomeService();

		if(homeControlEntityModel != null)
		{
			homeControlEntityModel.reload(true);
		}
	}

	@Override
	public boolean isChangedData()
	{
		return isChangeData;
	}

	public PipeLineModel pipeLineModel()
	{
		return pipeLineModel;
	}

	private void initPipeLineModel()
	{
		SMCManager.logger.info("INIT PIPELINE MODEL");
		try
		{
			// An existing pipeline is kept, and an entity model that is already built is reused.
			if(pipeLineModel != null)
			{
				return;
			}

			if(homeControlEntityModel == null)
			{
				homeControlEntityModel  =  new HomeControlEntityModel(this);
			}

			pipeLineModel  =  new PipeLineModel(
					new MusicModel(),
					homeControlEntityModel,
					new AmountModel(),
					new ControlModel(),
					new TimeModel(),
					new ValueModel()
					);
		}
		catch (Exception e)
		{
			// On failure the exception is only logged and pipeLineModel keeps its null value.
			SMCManager.logger.warning("INIT MODEL FAILED:" + e.getMessage());
		}
	}

	private void initHomeDeviceType()
	{
		HomeDeviceType.init();
	}

	private void processHomeService()
	{
		functions  =  new ArrayList<FunctionCommon<?>>();

		HomeService.AreaMap areaMap  =  ApplicationService.homeService.areas;

		int count  =  areaMap.getCount();

		for(int i=0;i < count;i++)
		{
			Area area  =  (Area) areaMap.getValueAt(i);

			String areaID  =  area.getId();

			AreaCommon<?> areaCommon  =  null;

			for(AreaCommon<?> areaItem : areas)
			{
				// Areas are matched by case-insensitive ID, and a service area with no matching
				// AreaCommon contributes no functions.
				if(areaItem.getAreaID().equalsIgnoreCase(areaID))
				{
					areaCommon  =  areaItem;
					break;
				}
			}

			if(areaCommon != null)
			{
				FunctionArray functionArray  =  area.getFunctionArray();

				int countFunction  =  functionArray.getArElements().size();

				for(int j=0;j < countFunction;j++)
				{
					Function functionDT  =  (Function) functionArray.getAt(j);

					// The index j within the area's function array is passed as the factory's
					// first param.
					FunctionCommon<?> functionCommon  =  homeDataFactory.functionFrom(functionDT, areaCommon, j);

					functions.add(functionCommon);
				}
			}
		}

		isChangeData  =  functions.size() <= 0;
	}

	private void processMusicDataService()
	{
		musics  =  new ArrayList<MusicDeviceCommon<?>>();

		for(ServerItem server : ApplicationService.musicDataService.getServerItems())
		{
			MusicDeviceCommon<?> musicDeviceCommon  =  homeDataFactory.musicDeviceFrom(server);
			// The factory's result is added as returned, including null for objects it does not
			// accept.
			musics.add(musicDeviceCommon);
		}
	}

	private void processHomeDataService()
	{
		areas  =  new ArrayList<AreaCommon<?>>();
		devices  =  new ArrayList<DeviceCommon<?>>();

		AreaCommon<?> areaCommon;
		DeviceCommon<?> deviceCommon;
		for(FloorItem floorItem : ApplicationService.homeDataService.getFloorItems())
		{
			for(RoomItem roomItem : floorItem.getRoomItems())
			{
				areaCommon  =  homeDataFactory.areaFrom(roomItem);
				
				areas.add(areaCommon);

				for(DeviceItem deviceItem : roomItem.getDeviceItems())
				{
					deviceCommon  =  homeDataFactory.deviceFrom(deviceItem, areaCommon);
					
					devices.add(deviceCommon);
				}
			}
		}

		// defaultRoom falls back to the active room when no value was stored.
		int defaultRoom = ApplicationService.preferences.getInt("defaultRoom", ApplicationService.activeRoom);
		boolean isDefaultRoom = ApplicationService.preferences.getBoolean("enableDefaultRoom", false);

		// Select the current room: the default room if enabled, otherwise the active room
		if(ApplicationService.homeDataService.getRoomItems().size() > 0) 
		{
			// Every room is checked without stopping, so if several match, the last one wins; if
			// none match, the context's current room is left unchanged.
			for(RoomItem roomItem : ApplicationService.homeDataService.getRoomItems())
			{
				if(isDefaultRoom == false)
				{
					if(roomItem.getId() == ApplicationService.activeRoom) 
					{
						SMCService.homeContext.setCurrentRoom(roomItem);
					}
				}
				else
				{
					if(roomItem.getId() == defaultRoom) 
					{
						SMCService.homeContext.setCurrentRoom(roomItem);
					}
				}
				
			}
		}
	}
}

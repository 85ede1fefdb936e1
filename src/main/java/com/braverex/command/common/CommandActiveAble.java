package com.braverex.command.common;

import com.braverex.command.common.active.result.BooleanResultCommandValue;

/**
 * Interface xác định lệnh là dạng lệnh có thể kích hoạt hoặc huỷ bỏ
 */
public interface CommandActiveAble extends CommandRequestModelWithType<BooleanResultCommandValue>{

}

package com.dranomex.leader.nadc.service;

import android.content.Context;
import android.content.Intent;

/**
 * One handler per service command; ServiceDranomexApi picks the implementation from the intent's
 * COMMAND_NAME.
 */
public interface CommandProcessor {
	/**
	 * Задая различные команды для обработки. Добавить новый класс, имплеменирующий интерфейс
	 * CommandProcessor, имелементировать его метод processCommand и в создании задачи
	 * ServiceDranomexApi выбрать его при нужной команде
	 */
	public void processCommand(Context context, Intent intent)throws Exception;
}
